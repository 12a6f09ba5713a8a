/*
 * Promo check reply whose result gives the promo name and whether it is active.
 */
package ru.quarorel.chgkonline.server.model.response;

public class PromoResponse extends BaseResponse {

    public InsidePromoResponse result;

    public static class InsidePromoResponse {
        public String name;
        public boolean is_active;
    }
}
