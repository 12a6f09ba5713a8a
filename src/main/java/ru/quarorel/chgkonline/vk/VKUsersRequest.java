/*
 * Builds a VK API users.get call and unwraps its reply to the single user object the callers read.
 */
package ru.quarorel.chgkonline.vk;

import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONObject;

/**
 * users.get for the signed-in user. The callers read id, first_name, last_name and photo_200 straight from the result,
 * so parse returns the single user object of the response array.
 */
public class VKUsersRequest extends VKRequest<JSONObject> {

    public VKUsersRequest() {
        super("users.get");
        addParam("fields", "photo_200");
    }

    @Override
    public JSONObject parse(JSONObject r) {
        // Only element 0 is kept; an empty response array gives null rather than an exception.
        return r.optJSONArray("response").optJSONObject(0);
    }
}
