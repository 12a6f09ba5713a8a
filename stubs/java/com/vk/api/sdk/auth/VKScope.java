// Stand-in for the VK Android SDK 2.0 (com.vk:androidsdk): not the real SDK. The access scopes the app asks for.
package com.vk.api.sdk.auth;

public enum VKScope {
    /**
     * Only five scopes; the SDK's enum has more, such as OFFLINE.
     */
    FRIENDS, PHOTOS, MESSAGES, WALL, EMAIL
}
