/*
 * Maps a short product type string ("cons", "noncons", "subs") to the Huawei IAP price type
 * constant, and logs and returns -1 for anything else.
 */
package ru.pelraro.mrgservice.huawei;

import com.huawei.hms.iap.IapClient;

import ru.pelraro.mrgservice.MRGSLog;

public class HuaweiHelper {

    private static final String TAG = HuaweiHelper.class.getSimpleName();

    public static int productTypeFrom(String type){
        // A switch on a null String throws NullPointerException.
        switch(type){
            case "cons":
                return IapClient.PriceType.IN_APP_CONSUMABLE;
            case "noncons":
                return IapClient.PriceType.IN_APP_NONCONSUMABLE;
            case "subs":
                return IapClient.PriceType.IN_APP_SUBSCRIPTION;
            default:
                MRGSLog.vp(TAG + " unknown product type: " + type);
                return -1;
        }
    }

}
