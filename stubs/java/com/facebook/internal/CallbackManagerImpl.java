// Stand-in for the Facebook Android SDK (facebook-core): not the real SDK. Keeps the per-request-code callbacks of one
// CallbackManager, and hands a dialog's result back to the Activity or Fragment that "started" it: instead of a real
// login/share screen, the result is posted to the main thread and passed to its onActivityResult, as the real screen's
// result would be.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    /** Request codes of the real SDK (0xface + offset). */
    public static final int LOGIN = 64206, SHARE = 64207, GAME_REQUEST = 64210;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /** Delivers (requestCode, resultCode, data) to host.onActivityResult on the main thread; host is an Activity or Fragment. */
    public static void postResult(final Object host, final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (host instanceof Fragment) {
                ((Fragment) host).onActivityResult(requestCode, resultCode, data);
                return;
            }
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(host, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
