/*
 * Request body carrying an invite status, using the codes 0, 2 and 3 declared below.
 */
package ru.quarorel.chgkonline.server.model.request;

public class InviteTourneyRequest {

    public int status;

    public static final int NOT_ACCEPT = 0;
    public static final int ACCEPT = 3;
    public static final int REJECT = 2;
}
