/*
 * Push service contract: initialize with a context, then fetch the device token.
 */
package ru.pelraro.mrgservice.internal;

import android.content.Context;

public interface PushMessaging {
    void initialize(Context context);

    String getToken();
}
