// Stand-in for the games-service SDK (MRGS): billing. It takes no payment: it lists the products it
// is asked for (the SKUs given, without store prices) and answers every purchase as failed through
// the delegate. Only a test may complete a purchase, through testCompletePurchase. Callbacks come
// on the UI thread. Not the real SDK.
package ru.pelraro.mrgservice;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class MRGSBilling {

    /** Price text of a product: the stand-in store knows no prices. */
    public static final String NO_PRICE = "—";

    private static final MRGSBilling INSTANCE = new MRGSBilling();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<MRGSPurchaseItem> products = new ArrayList<>();
    private MRGSBillingDelegate delegate;

    public static MRGSBilling instance() {
        return INSTANCE;
    }

    public void setDelegate(MRGSBillingDelegate billingDelegate) {
        delegate = billingDelegate;
    }

    /** Asks for products as (sku, type) pairs; the delegate that asked gets one item per pair. */
    public void getProductsInfoWithTypes(List<Pair<String, String>> skusWithTypes) {
        final MRGSBillingDelegate asker = delegate;
        final ArrayList<MRGSPurchaseItem> items = new ArrayList<>();
        for (Pair<String, String> skuWithType : skusWithTypes) {
            items.add(new MRGSPurchaseItem(skuWithType.first, skuWithType.second, NO_PRICE));
        }
        products.clear();
        products.addAll(items);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (asker != null) {
                    asker.loadProductsDidFinished(MRGSBilling.this, new ArrayList<>(items));
                }
            }
        });
    }

    /** Starts a purchase: it always fails, since the stand-in store takes no payment. */
    public void buyItem(String sku) {
        final MRGSPurchaseItem item = find(sku);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.purchaseFail(MRGSBilling.this, item, "Payment is not available");
                }
            }
        });
    }

    /** Called by the Huawei leg with the result of the store screen; see MRGSHuaweiBilling. */
    void onStorePurchaseFailed(final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.purchaseFail(MRGSBilling.this, null, error);
                }
            }
        });
    }

    /**
     * TEST HOOK ONLY, never called by the app: makes the stand-in report a completed purchase of
     * the SKU to the delegate, as a store would after a real payment.
     */
    public static void testCompletePurchase(String sku, String answer) {
        MRGSBilling billing = instance();
        if (billing.delegate != null) {
            billing.delegate.purchaseComplete(billing, billing.find(sku), answer);
        }
    }

    private MRGSPurchaseItem find(String sku) {
        for (MRGSPurchaseItem item : products) {
            if (item.sku.equals(sku)) {
                return item;
            }
        }
        return new MRGSPurchaseItem(sku, null, NO_PRICE);
    }
}
