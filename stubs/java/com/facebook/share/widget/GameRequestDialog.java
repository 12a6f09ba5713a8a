// Stand-in for the Facebook Android SDK (facebook-share): not the real SDK. show() opens nothing: with a configured
// stand-in user (FacebookSdk) the request is reported sent (onSuccess), else cancelled. The result comes back as the
// real one does, as an activity result (request code 64210) to the Fragment, for its CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    private static final String EXTRA_REQUEST_ID = "standin.facebook.request_id";
    private final Fragment fragment;

    /**
     * Holds only the request id; the SDK's result also lists the recipients.
     */
    public static final class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    public GameRequestDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The content is ignored: nothing is sent, and the request id is just the current time in
     * milliseconds.
     */
    public void show(GameRequestContent content) {
        String[] user = FacebookSdk.standInUser();
        if (user == null)
            CallbackManagerImpl.postResult(fragment, CallbackManagerImpl.GAME_REQUEST, Activity.RESULT_CANCELED, null);
        else
            CallbackManagerImpl.postResult(fragment, CallbackManagerImpl.GAME_REQUEST, Activity.RESULT_OK,
                    new Intent().putExtra(EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis())));
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.GAME_REQUEST, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null)
                callback.onSuccess(new Result(data.getStringExtra(EXTRA_REQUEST_ID)));
            else
                callback.onCancel();
            return true;
        });
    }
}
