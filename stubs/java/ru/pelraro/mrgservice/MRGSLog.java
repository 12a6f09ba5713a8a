// Stand-in for the games-service SDK (MRGS): its log, written to android.util.Log; not the real SDK.
package ru.pelraro.mrgservice;

import android.util.Log;

public class MRGSLog {

    private static final String TAG = "MRGS";

    public static void vp(String message) {
        Log.v(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /** Logs the name of the calling method. */
    public static void function() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length > 1) {
            Log.v(TAG, trace[1].getClassName() + "." + trace[1].getMethodName() + "()");
        }
    }
}
