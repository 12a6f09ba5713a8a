// Stand-in for Huawei HMS In-App Purchases: reads the result code of the purchase screen, which in
// the stand-in is always "cancelled"; not the real SDK.
package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

public class IapClientHelper {

    public static int parseRespCodeFromIntent(Intent data) {
        // Ignores the Intent; the real helper reads the response code from it.
        return PurchaseResultInfo.ORDER_STATE_CANCEL;
    }
}
