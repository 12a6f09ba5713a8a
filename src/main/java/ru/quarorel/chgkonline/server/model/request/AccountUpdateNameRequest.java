/*
 * Request body holding only a new username for the account.
 */
package ru.quarorel.chgkonline.server.model.request;

public class AccountUpdateNameRequest {

    public String username;
}
