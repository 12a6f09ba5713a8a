// Stand-in for Huawei HMS In-App Purchases: the result of the purchase screen. The stand-in takes
// no payment, so it is always "cancelled" with no purchase data; not the real SDK.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {

    /** The IAP result code of a purchase cancelled by the user. */
    public static final int ORDER_STATE_CANCEL = 60000;

    public int getReturnCode() {
        return ORDER_STATE_CANCEL;
    }

    public String getErrMsg() {
        return "cancelled";
    }
}
