/*
 * Singleton facade that picks a push provider from the "billing" option and delegates every
 * PushMessaging call to it. init reads the option and stores a new wrapper. createInstance builds
 * the Huawei implementation for "huawei" and the Google one for anything else, and falls back to
 * FakePushMessaging if construction throws. getInstance returns whatever the last init stored, so
 * init must run first.
 */
package ru.pelraro.mrgservice.internal;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.google.GooglePushMessaging;
import ru.pelraro.mrgservice.internal.huawei.HuaweiPushMessaging;

public class MRGSPushMessaging implements PushMessaging {

    private static final String TAG = MRGSPushMessaging.class.getSimpleName();

    private static MRGSPushMessaging instance;

    @NonNull
    public static PushMessaging getInstance() {
        return instance;
    }

    public static void init(@Nullable Bundle options) {
        MRGSLog.function();

        // checkOptions only logs, and init goes on regardless, so a null or missing option still
        // yields the Google provider.
        checkOptions(options);

        String type = null;

        if (options != null) {
            if (options.containsKey("billing")) {
                type = (String) options.get("billing");
            }
        }

        instance = new MRGSPushMessaging(createInstance(type));
    }

    private static void checkOptions(@Nullable Bundle options) {
        if (options == null) {
            MRGSLog.vp(TAG + " cannot init, cause options is null");
            return;
        }

        if (options.isEmpty()) {
            MRGSLog.vp(TAG + " cannot init, cause options is empty");
            return;
        }

        if (!options.containsKey("billing")) {
            MRGSLog.vp(TAG + " cannot init, cause billing type not found");
            return;
        }
    }

    @NonNull
    private static PushMessaging createInstance(@Nullable String type) {
        try {
            if ("huawei".equals(type)) {
                return new HuaweiPushMessaging();
            } else {
                return new GooglePushMessaging();
            }
        } catch (Throwable e) {
            MRGSLog.vp(TAG + " createInstance, failed: " + e);
        }

        return new FakePushMessaging();
    }

    private PushMessaging pushMessaging;

    private MRGSPushMessaging(@NonNull PushMessaging pushMessaging) {
        this.pushMessaging = pushMessaging;
    }

    @Override
    public void initialize(Context context) {
        pushMessaging.initialize(context);
    }

    @Override
    public String getToken() {
        return pushMessaging.getToken();
    }
}
