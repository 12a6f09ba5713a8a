/*
 * Request body naming a social provider and a user uid on that provider.
 */
package ru.quarorel.chgkonline.server.model.request;

public class InviteSocial {

    public String provider;
    public String uid;
}
