// Stand-in for the games-service SDK (MRGS): the parcelable wrapper of a Huawei IAP resolution
// (the store's purchase screen). There is no Huawei store here, so starting it always fails; not
// the real SDK.
package ru.pelraro.mrgservice.huawei;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

public class StatusFix implements Parcelable {

    public StatusFix() {
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("Huawei store is not available");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<StatusFix> CREATOR = new Creator<StatusFix>() {
        @Override
        public StatusFix createFromParcel(Parcel source) {
            return new StatusFix();
        }

        @Override
        public StatusFix[] newArray(int size) {
            return new StatusFix[size];
        }
    };
}
