/*
 * Body with a single flag, push_friends, for the friend-request push setting.
 */
package ru.quarorel.chgkonline.server.model.response;

public class PushAddToFriendsRequest {
    public boolean push_friends;
}
