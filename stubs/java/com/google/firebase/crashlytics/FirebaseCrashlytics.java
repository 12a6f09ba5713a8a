// Stand-in for Firebase Crashlytics: recorded exceptions go to the log, nothing is sent; not the
// real SDK.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /**
     * Never throws here; the real getInstance fails with IllegalStateException when no default
     * FirebaseApp is initialized.
     */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "Recorded exception", throwable);
    }
}
