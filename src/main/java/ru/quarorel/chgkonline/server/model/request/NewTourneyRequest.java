/*
 * Request body giving a tourney id and a theme id.
 */
package ru.quarorel.chgkonline.server.model.request;

public class NewTourneyRequest {
    public int tourney;
    public int theme;
}
