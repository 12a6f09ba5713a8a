// Stand-in for the games-service SDK (MRGS): the Huawei IAP leg of billing, which receives what
// HuaweiBillingProxyActivity got from the store screen. The stand-in takes no payment, so every
// result is reported to the billing delegate as a failed purchase; not the real SDK.
package ru.pelraro.mrgservice;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

public class MRGSHuaweiBilling {

    private static final MRGSHuaweiBilling INSTANCE = new MRGSHuaweiBilling();

    public static MRGSHuaweiBilling instance() {
        return INSTANCE;
    }

    /** responseCode -1 means the store screen could not be opened; purchaseResult may be null. */
    public void onPurchasesUpdated(int responseCode, PurchaseResultInfo purchaseResult) {
        String error = purchaseResult != null ? purchaseResult.getErrMsg() : null;
        MRGSBilling.instance().onStorePurchaseFailed("Huawei purchase failed, code " + responseCode
                + (error != null ? ": " + error : ""));
    }
}
