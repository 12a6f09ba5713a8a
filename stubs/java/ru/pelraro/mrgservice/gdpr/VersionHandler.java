// Stand-in for the games-service SDK (MRGS): the GDPR agreement-version handler that MRGSGDPRModule
// registers with the service's request transfer. The stand-in sends no requests, so it only holds
// its context; not the real SDK.
package ru.pelraro.mrgservice.gdpr;

import android.content.Context;

public class VersionHandler {

    private final Context context;

    public VersionHandler(Context context) {
        this.context = context;
    }
}
