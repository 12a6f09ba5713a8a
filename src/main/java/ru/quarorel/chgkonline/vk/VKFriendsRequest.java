/*
 * Builds a VK API friends.get call and hands its raw JSON reply back untouched for the caller to
 * read.
 */
package ru.quarorel.chgkonline.vk;

import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONObject;

/**
 * friends.get of the signed-in user. The caller walks response.items itself (id, first_name, last_name,
 * photo_200_orig), so parse returns the reply unchanged.
 */
public class VKFriendsRequest extends VKRequest<JSONObject> {

    public VKFriendsRequest() {
        super("friends.get");
        addParam("fields", "photo_200_orig");
    }

    @Override
    public JSONObject parse(JSONObject r) {
        // Whatever the reply holds reaches the caller unchanged.
        return r;
    }
}
