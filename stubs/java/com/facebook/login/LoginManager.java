// Stand-in for the Facebook Android SDK (facebook-login): not the real SDK. A login shows no screen: it signs in the
// configured stand-in user (FacebookSdk.standInUser) at once, or answers "cancelled" when there is none. The outcome
// reaches the app as the real one does: as an activity result (request code 64206) delivered to the Activity or
// Fragment that asked, which passes it to its CallbackManager; there the registered FacebookCallback gets onSuccess
// (after the current AccessToken is set) or onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    private static final String EXTRA_USER_ID = "standin.facebook.user_id";
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The permissions are ignored, and the token granted carries none.
        logIn(activity);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(fragment);
    }

    public void logOut() {
        // Clears only the token; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN, (resultCode, data) -> {
            String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
            if (resultCode == Activity.RESULT_OK && userId != null) {
                AccessToken token = new AccessToken("standin-fb-token-" + userId, userId);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    private void logIn(Object host) {
        String[] user = FacebookSdk.standInUser();
        if (user == null)
            CallbackManagerImpl.postResult(host, CallbackManagerImpl.LOGIN, Activity.RESULT_CANCELED, null);
        else
            CallbackManagerImpl.postResult(host, CallbackManagerImpl.LOGIN, Activity.RESULT_OK,
                    new Intent().putExtra(EXTRA_USER_ID, user[0]));
    }
}
