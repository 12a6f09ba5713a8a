/*
 * Chooses an advertising ID provider from the "billing" option and serves getAdvertisingIdInfo
 * through a static singleton. init builds the instance only when checkOptions passes, and any
 * value other than "huawei" selects the Google client. getAdvertisingIdInfo reads that instance,
 * so it depends on an earlier successful init. Exceptions from the provider propagate to the
 * caller unchanged.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.identifier.google.GoogleAdvertisingIdClient;
import ru.pelraro.mrgservice.internal.identifier.huawei.HuaweiAdvertisingIdClient;

public class MRGSAdvertisingIdClient {

    private static final String TAG = MRGSAdvertisingIdClient.class.getSimpleName();

    private static MRGSAdvertisingIdClient instance;

    public static void init(@Nullable Bundle options) {
        MRGSLog.function();

        // When the check fails, an instance stored by an earlier init stays in place.
        if (checkOptions(options)) {
            // The cast throws ClassCastException if the option holds a value that is not a String.
            String type = (String) options.get("billing");
            AdvertisingIdClient client = createInstance(type);
            instance = new MRGSAdvertisingIdClient(client);
        }
    }

    private static boolean checkOptions(@Nullable Bundle options) {
        if (options == null) {
            MRGSLog.vp(TAG + " cannot init, cause options is null");
            return false;
        }

        if (options.isEmpty()) {
            MRGSLog.vp(TAG + " cannot init, cause options is empty");
            return false;
        }

        if (!options.containsKey("billing")) {
            MRGSLog.vp(TAG + " cannot init, cause billing type not found");
            return false;
        }

        return true;
    }

    @NonNull
    private static AdvertisingIdClient createInstance(String type) {
        if ("huawei".equals(type)) {
            return new HuaweiAdvertisingIdClient();
        } else {
            return new GoogleAdvertisingIdClient();
        }
    }

    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws Exception {
        return instance.advertisingIdClient.getAdvertisingIdInfo(context);
    }

    private AdvertisingIdClient advertisingIdClient;

    private MRGSAdvertisingIdClient(AdvertisingIdClient advertisingIdClient) {
        this.advertisingIdClient = advertisingIdClient;
    }

}
