/*
 * Request body carrying a promocode string for a tourney.
 */
package ru.quarorel.chgkonline.server.model.request;

public class PromoTourneyRequest {

    public String promocode;
}
