// Stand-in for Huawei HMS In-App Purchases: the IAP client. No payment is taken: every purchase
// result reads as cancelled; not the real SDK.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

public interface IapClient {

    PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data);

    interface PriceType {
        int IN_APP_CONSUMABLE = 0;
        int IN_APP_NONCONSUMABLE = 1;
        int IN_APP_SUBSCRIPTION = 2;
    }
}
