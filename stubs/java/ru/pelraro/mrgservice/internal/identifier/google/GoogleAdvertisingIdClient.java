// Stand-in for the games-service SDK (MRGS): the Google Play services advertising-id back-end.
// The ads-identifier library is not in this build, so there is no id; not the real SDK.
package ru.pelraro.mrgservice.internal.identifier.google;

import android.content.Context;

import java.io.IOException;

import ru.pelraro.mrgservice.internal.identifier.AdvertisingIdClient;

public class GoogleAdvertisingIdClient implements AdvertisingIdClient {

    @Override
    public Info getAdvertisingIdInfo(Context context) throws Exception {
        throw new IOException("Google advertising id is not available");
    }
}
