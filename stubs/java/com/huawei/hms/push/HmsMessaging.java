// Stand-in for Huawei HMS Push: there is no HMS Core here, so no push token or message ever
// arrives; not the real SDK.
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {

    private static HmsMessaging instance;

    private boolean autoInitEnabled;

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        // Only stored here; the real call turns automatic push-token generation on or off.
        autoInitEnabled = enabled;
    }
}
