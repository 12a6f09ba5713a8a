// Stand-in for Huawei HMS (aaid): there is no HMS Core here, so there is no push token; not the
// real SDK.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** Always null: no token was issued. */
    public String getToken() {
        return null;
    }
}
