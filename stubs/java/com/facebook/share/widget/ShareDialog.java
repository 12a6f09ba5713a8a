// Stand-in for the Facebook Android SDK (facebook-share): not the real SDK. show() opens nothing: with a configured
// stand-in user (FacebookSdk) the share is reported done (onSuccess with a post id), else cancelled. The result comes
// back as the real one does, as an activity result (request code 64207) to the Activity, for its CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static final String EXTRA_POST_ID = "standin.facebook.post_id";
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true here, whatever the content type; the real canShow reports whether a native or
     * web dialog can present that type.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void show(ShareContent content) {
        String[] user = FacebookSdk.standInUser();
        if (user == null)
            CallbackManagerImpl.postResult(activity, CallbackManagerImpl.SHARE, Activity.RESULT_CANCELED, null);
        else
            CallbackManagerImpl.postResult(activity, CallbackManagerImpl.SHARE, Activity.RESULT_OK,
                    new Intent().putExtra(EXTRA_POST_ID, user[0] + "_" + System.currentTimeMillis()));
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE, (resultCode, data) -> {
            // onError never comes from this stub, unlike the real SDK.
            if (resultCode == Activity.RESULT_OK && data != null)
                callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
            else
                callback.onCancel();
            return true;
        });
    }
}
