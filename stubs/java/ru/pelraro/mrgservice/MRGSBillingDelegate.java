// Stand-in for the games-service SDK (MRGS): the billing callbacks; not the real SDK.
package ru.pelraro.mrgservice;

import java.util.ArrayList;

public interface MRGSBillingDelegate {

    void loadProductsDidFinished(MRGSBilling billing, ArrayList<MRGSPurchaseItem> items);

    void purchaseComplete(MRGSBilling billing, MRGSPurchaseItem item, String answer);

    void purchaseFail(MRGSBilling billing, MRGSPurchaseItem item, String error);

    void purchaseIsPending(MRGSBilling billing, MRGSPurchaseItem item);
}
