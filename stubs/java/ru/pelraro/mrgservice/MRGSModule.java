// Stand-in for the games-service SDK (MRGS): the contract of a module that MRGService starts and
// drives through the app's lifecycle; not the real SDK.
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

interface MRGSModule {

    boolean init(MRGService service, Bundle state, Bundle persistentState);

    String getVersionString();

    void onStart(Activity activity);

    void onStop(Activity activity);

    /** The first activity of the app started. */
    void onAppStart(Activity activity);

    /** The last started activity of the app stopped. */
    void onAppStop(Activity activity);

    String getBuild();

    String getName();

    String getVersion();
}
