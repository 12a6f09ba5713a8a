// Stand-in for the games-service SDK (MRGS): the contract of an advertising-id back-end; not the
// real SDK.
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;

public interface AdvertisingIdClient {

    Info getAdvertisingIdInfo(Context context) throws Exception;

    interface Info {
        String getId();

        boolean isLimitAdTrackingEnabled();
    }
}
