// Stand-in for the VK Android SDK 2.0 (com.vk:androidsdk): not the real SDK.
package com.vk.api.sdk.auth;

public interface VKAuthCallback {
    void onLogin(VKAccessToken token);

    void onLoginFailed(int errorCode);
}
