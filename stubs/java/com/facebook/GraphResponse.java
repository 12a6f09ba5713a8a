// Stand-in for the Facebook Android SDK (facebook-core): not the real SDK. getJSONObject() is null for an error reply.
package com.facebook;

import org.json.JSONObject;

/**
 * Lacks the SDK's getError(); errors show only in the raw text.
 */
public class GraphResponse {
    private final JSONObject json;
    private final String raw;

    GraphResponse(JSONObject json, String raw) {
        this.json = json;
        this.raw = raw;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public String getRawResponse() {
        return raw;
    }
}
