/*
 * Request body with the username, email and password for an account update.
 */
package ru.quarorel.chgkonline.server.model.request;

public class AccountUpdateRegisterRequest {

    public String username;

    public String email;

    public String password;
}
