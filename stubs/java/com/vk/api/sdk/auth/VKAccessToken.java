// Stand-in for the VK Android SDK 2.0 (com.vk:androidsdk): not the real SDK.
package com.vk.api.sdk.auth;

public class VKAccessToken {
    private final String accessToken;
    private final int userId;

    public VKAccessToken(String accessToken, int userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getUserId() {
        return userId;
    }
}
