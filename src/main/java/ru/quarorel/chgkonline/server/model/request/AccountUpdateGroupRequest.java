/*
 * Request body that sends the account's list of tourney group strings.
 */
package ru.quarorel.chgkonline.server.model.request;

import java.util.ArrayList;

public class AccountUpdateGroupRequest {

    public ArrayList<String> tourney_groups;
}
