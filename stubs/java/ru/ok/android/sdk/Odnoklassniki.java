// Stand-in for the Odnoklassniki (OK) Android SDK: not the real SDK. No network. The signed-in user is the one named
// by the system property "standin.ok.user" ("uid,name[,email[,photo url]]"), or set by a test through setStandInUser.
// requestAuthorization shows no screen: its outcome reaches the app as the real one does, as an activity result
// (request code 22890) posted to the Activity's onActivityResult, which hands it to onAuthActivityResult: the tokens are
// stored and onSuccess gets {"access_token", "session_secret_key", "expires_in"}, or onError when no user is set.
// Tokens live in memory for the life of the process. request("users.getCurrentUser") answers {uid, name, pic_3}.
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Map;

import ru.ok.android.sdk.util.OkAuthType;

public class Odnoklassniki {
    public static final String USER_PROPERTY = "standin.ok.user";
    private static final int OK_AUTH_REQUEST_CODE = 22890;

    private static Odnoklassniki instance;
    private static String accessToken;
    private static String sessionSecretKey;

    /**
     * Context, appId and appKey are ignored in this stub, unlike the real SDK, which keeps the app
     * id and key for its API calls.
     */
    public static synchronized Odnoklassniki createInstance(Context context, String appId, String appKey) {
        if (instance == null) instance = new Odnoklassniki();
        return instance;
    }

    /** Test hook: the user (null = none, authorization fails as cancelled) the stand-in answers with; clears tokens. */
    public static void setStandInUser(String user) {
        if (user == null) System.clearProperty(USER_PROPERTY);
        else System.setProperty(USER_PROPERTY, user);
        synchronized (Odnoklassniki.class) {
            accessToken = null;
            sessionSecretKey = null;
        }
    }

    public void checkValidTokens(final OkListener listener) {
        final JSONObject tokens = tokens();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (tokens != null) listener.onSuccess(tokens);
            else listener.onError("No valid token available");
        });
    }

    /**
     * redirectUri, authType and scopes are ignored in this stub, while the real SDK sends them
     * with its OAuth authorization request.
     */
    public void requestAuthorization(final Activity activity, String redirectUri, OkAuthType authType, String... scopes) {
        final String[] user = user();
        final Intent data = new Intent();
        if (user != null)
            data.putExtra("access_token", "standin-ok-token-" + user[0]).putExtra("session_secret_key", "standin-ok-secret-" + user[0]);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, OK_AUTH_REQUEST_CODE, user != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public boolean isActivityRequestOAuth(int requestCode) {
        return requestCode == OK_AUTH_REQUEST_CODE;
    }

    public boolean onAuthActivityResult(int requestCode, int resultCode, Intent data, OkListener listener) {
        if (!isActivityRequestOAuth(requestCode)) return false;
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && token != null) {
            synchronized (Odnoklassniki.class) {
                accessToken = token;
                sessionSecretKey = data.getStringExtra("session_secret_key");
            }
            listener.onSuccess(tokens());
        } else {
            listener.onError("canceled");
        }
        return true;
    }

    public void clearTokens() {
        synchronized (Odnoklassniki.class) {
            accessToken = null;
            sessionSecretKey = null;
        }
    }

    /** Answers users.getCurrentUser for the signed-in user; any other call or no session gives an OK error reply. */
    public String request(String method, Map<String, String> params, EnumSet<OkRequestMode> mode) throws IOException {
        // params and mode are ignored in this stub and nothing goes over the network, whereas the
        // real SDK calls the named OK API method with those parameters.
        String[] user = user();
        JSONObject tokens = tokens();
        try {
            if (tokens == null || user == null || !tokens.getString("access_token").equals("standin-ok-token-" + user[0]))
                return new JSONObject().put("error_code", 102).put("error_msg", "PARAM_SESSION_EXPIRED : Session expired").toString();
            if (!"users.getCurrentUser".equals(method))
                return new JSONObject().put("error_code", 3).put("error_msg", "METHOD : Method " + method + " does not exist").toString();
            String photo = user[3].isEmpty() ? "https://standin.invalid/ok/" + user[0] + ".jpg" : user[3];
            return new JSONObject().put("uid", user[0]).put("name", user[1]).put("pic_3", photo).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    boolean hasTokens() {
        return tokens() != null;
    }

    private static synchronized JSONObject tokens() {
        if (accessToken == null) return null;
        try {
            return new JSONObject().put("access_token", accessToken).put("session_secret_key", sessionSecretKey)
                    .put("expires_in", 0);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The configured user as {uid, name, email, photo url}, or null. */
    private static String[] user() {
        String spec = System.getProperty(USER_PROPERTY);
        if (spec == null || spec.trim().isEmpty()) return null;
        String[] f = (spec + ",,,").split(",", -1);
        return new String[]{f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim()};
    }
}
