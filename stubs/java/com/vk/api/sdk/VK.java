// Stand-in for the VK Android SDK 2.0 (com.vk:androidsdk): not the real SDK. No network. The signed-in user is the one
// named by the system property "standin.vk.user" ("id,first last,email[,photo url]", id numeric) with friends in
// "standin.vk.friends" ("id,first last[,photo url];..."), or set by a test through setStandInUser. login() shows no
// screen: its outcome reaches the app as the real one does, as an activity result (request code 282) delivered to the
// Activity's onActivityResult (posted to the main thread); the app hands it to VK.onActivityResult, which stores the
// token and calls onLogin, or onLoginFailed when no user is configured. The result Intent carries the "email" extra.
// execute() answers users.get and friends.get from the configured user, on the main thread.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class VK {
    public static final String USER_PROPERTY = "standin.vk.user";
    public static final String FRIENDS_PROPERTY = "standin.vk.friends";
    private static final int AUTH_CODE = 282;
    private static final int AUTH_CANCELED = 1;

    /**
     * Held only in memory, so a restart logs the user out; the real SDK saves the token, and
     * VK.isLoggedIn stays true across restarts there.
     */
    private static VKAccessToken token;

    private VK() {
    }

    /** Test hook: the user (null = none, logins fail as cancelled) and friends the stand-in answers with; logs out. */
    public static void setStandInUser(String user, String friends) {
        if (user == null) System.clearProperty(USER_PROPERTY);
        else System.setProperty(USER_PROPERTY, user);
        if (friends == null) System.clearProperty(FRIENDS_PROPERTY);
        else System.setProperty(FRIENDS_PROPERTY, friends);
        logout();
    }

    public static void login(final Activity activity, Collection<VKScope> scopes) {
        // The scopes argument is ignored and the email extra is set whenever the configured user
        // has one; the real SDK asks for the scopes and returns an email only when EMAIL is
        // granted.
        String spec = System.getProperty(USER_PROPERTY);
        final Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        if (spec != null && !spec.trim().isEmpty()) {
            String[] user = person(spec, true);
            resultCode = Activity.RESULT_OK;
            data.putExtra("access_token", "standin-vk-token-" + user[0]).putExtra("user_id", user[0]);
            if (!user[1].isEmpty()) data.putExtra("email", user[1]);
        }
        final int code = resultCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, AUTH_CODE, code, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != AUTH_CODE) return false;
        String accessToken = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && accessToken != null) {
            VKAccessToken t = new VKAccessToken(accessToken, Integer.parseInt(data.getStringExtra("user_id")));
            synchronized (VK.class) {
                token = t;
            }
            callback.onLogin(t);
        } else {
            callback.onLoginFailed(AUTH_CANCELED);
        }
        return true;
    }

    public static synchronized boolean isLoggedIn() {
        return token != null;
    }

    public static synchronized void logout() {
        token = null;
    }

    /** Runs the request off the main thread and answers on the main thread, as the real SDK does. */
    public static <T> void execute(final VKRequest<T> request, final VKApiCallback<T> callback) {
        new Thread(() -> {
            final Handler main = new Handler(Looper.getMainLooper());
            try {
                final T result = request.parse(answer(request));
                main.post(() -> callback.success(result));
            } catch (final VKApiExecutionException e) {
                main.post(() -> callback.fail(e));
            } catch (final Exception e) {
                main.post(() -> callback.fail(new VKApiExecutionException(-1, request.getRequestedMethod(), String.valueOf(e))));
            }
        }).start();
    }

    private static JSONObject answer(VKRequest<?> request) throws JSONException, VKApiExecutionException {
        String method = request.getRequestedMethod();
        String spec = System.getProperty(USER_PROPERTY);
        VKAccessToken t;
        synchronized (VK.class) {
            t = token;
        }
        if (t == null || spec == null || spec.trim().isEmpty() || !String.valueOf(t.getUserId()).equals(person(spec, true)[0]))
            throw new VKApiExecutionException(5, method, "User authorization failed: no access_token passed.");
        List<String> fields = Arrays.asList(String.valueOf(request.getParams().get("fields")).split(","));
        // users.get always answers with the signed-in user and ignores a user_ids parameter, which
        // the real API honours.
        if (method.equals("users.get"))
            return new JSONObject().put("response", new JSONArray().put(user(person(spec, true), fields)));
        if (method.equals("friends.get")) {
            JSONArray items = new JSONArray();
            // Every friend is returned at once; count and offset parameters, which the real
            // friends.get honours, are ignored.
            for (String friend : System.getProperty(FRIENDS_PROPERTY, "").split(";"))
                if (!friend.trim().isEmpty()) items.put(user(person(friend, false), fields));
            return new JSONObject().put("response", new JSONObject().put("count", items.length()).put("items", items));
        }
        throw new VKApiExecutionException(3, method, "Unknown method passed");
    }

    /** "id,first last,email[,photo]" (user) or "id,first last[,photo]" (friend) as {id, email, first, last, photo}. */
    private static String[] person(String spec, boolean withEmail) {
        String[] f = (spec + ",,,").split(",", -1);
        String name = f[1].trim();
        int space = name.indexOf(' ');
        return new String[]{f[0].trim(), withEmail ? f[2].trim() : "",
                space < 0 ? name : name.substring(0, space), space < 0 ? "" : name.substring(space + 1),
                (withEmail ? f[3] : f[2]).trim()};
    }

    private static JSONObject user(String[] u, List<String> fields) throws JSONException {
        String photo = u[4].isEmpty() ? "https://standin.invalid/vk/" + u[0] + ".jpg" : u[4];
        JSONObject json = new JSONObject().put("id", Integer.parseInt(u[0])).put("first_name", u[2]).put("last_name", u[3]);
        // Only photo_ fields get a value; other requested fields that the real API would fill are
        // left out.
        for (String field : fields)
            if (field.trim().startsWith("photo_")) json.put(field.trim(), photo);
        return json;
    }
}
