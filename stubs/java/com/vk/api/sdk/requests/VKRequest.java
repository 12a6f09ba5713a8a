// Stand-in for the VK Android SDK 2.0 (com.vk:androidsdk): not the real SDK. An API method call with its parameters;
// VK.execute answers it and passes the reply to parse().
package com.vk.api.sdk.requests;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class VKRequest<T> {
    private final String requestedMethod;
    private final Map<String, String> params = new LinkedHashMap<>();

    public VKRequest(String requestedMethod) {
        this.requestedMethod = requestedMethod;
    }

    public String getRequestedMethod() {
        return requestedMethod;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    @SuppressWarnings("unchecked")
    public T parse(JSONObject r) {
        return (T) r;
    }
}
