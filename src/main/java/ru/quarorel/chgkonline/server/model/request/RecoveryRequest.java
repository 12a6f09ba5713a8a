/*
 * Request body holding the email for account recovery.
 */
package ru.quarorel.chgkonline.server.model.request;

public class RecoveryRequest {
    public String email;
}
