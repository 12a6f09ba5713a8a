/*
 * Request body carrying a team name and a team detail text for an account.
 */
package ru.quarorel.chgkonline.server.model.request;

public class AccountUpdateGroupNameRequest {

    public String team_name;
    public String team_detail;
}
