/*
 * Request body carrying a single promo code string.
 */
package ru.quarorel.chgkonline.server.model.request;

public class PromoRequest {
    public String code;
}
