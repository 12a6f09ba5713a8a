/*
 * Request body with a single flag, push_tourney, for the account's tourney push setting.
 */
package ru.quarorel.chgkonline.server.model.request;

public class AceptToTounamentRequest {

    public boolean push_tourney;
}
