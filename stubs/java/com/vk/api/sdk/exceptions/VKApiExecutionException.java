// Stand-in for the VK Android SDK 2.0 (com.vk:androidsdk): not the real SDK. An API error (code, method, message).
package com.vk.api.sdk.exceptions;

public class VKApiExecutionException extends Exception {
    private final int code;

    public VKApiExecutionException(int code, String apiMethod, String detailMessage) {
        super(apiMethod + ": " + detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
