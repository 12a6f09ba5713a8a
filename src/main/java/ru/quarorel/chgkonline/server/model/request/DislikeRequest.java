/*
 * Request body pairing a numeric dislike reason with a free-text comment.
 */
package ru.quarorel.chgkonline.server.model.request;

public class DislikeRequest {

    public String comment;
    public int reason;
}
