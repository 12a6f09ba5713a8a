// Stand-in for the games-service SDK (MRGS): what the support screen is opened with (an optional
// support code, full screen or not); not the real SDK.
package ru.pelraro.mrgservice.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class MyComSupportParams implements Parcelable {

    private final String code;
    private final boolean fullscreen;

    public MyComSupportParams(String code, boolean fullscreen) {
        this.code = code;
        this.fullscreen = fullscreen;
    }

    /** May be null. */
    public String getCode() {
        return code;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeInt(fullscreen ? 1 : 0);
    }

    public static final Creator<MyComSupportParams> CREATOR = new Creator<MyComSupportParams>() {
        @Override
        public MyComSupportParams createFromParcel(Parcel source) {
            return new MyComSupportParams(source.readString(), source.readInt() != 0);
        }

        @Override
        public MyComSupportParams[] newArray(int size) {
            return new MyComSupportParams[size];
        }
    };
}
