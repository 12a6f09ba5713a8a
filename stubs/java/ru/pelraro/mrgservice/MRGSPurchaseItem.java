// Stand-in for the games-service SDK (MRGS): a store product as billing reports it; not the real SDK.
package ru.pelraro.mrgservice;

public class MRGSPurchaseItem {

    public String sku;
    /** The product type as asked for: "cons", "noncons" or "subs". */
    public String type;
    /** The localized price text shown to the player. */
    public String price;

    public MRGSPurchaseItem(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }
}
