// Stand-in for the VK Android SDK 2.0 (com.vk:androidsdk): not the real SDK.
package com.vk.api.sdk;

import com.vk.api.sdk.exceptions.VKApiExecutionException;

public interface VKApiCallback<T> {
    void success(T result);

    void fail(VKApiExecutionException error);
}
