// Stand-in for Huawei HMS In-App Purchases: the entry point to the IAP client; not the real SDK.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

public class Iap {

    public static IapClient getIapClient(Activity activity) {
        return new IapClient() {
            @Override
            public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
                // The Intent is ignored here; the real client parses the purchase outcome out of
                // it.
                return new PurchaseResultInfo();
            }
        };
    }
}
