// Stand-in for the myTarget SDK: its log, written to android.util.Log; not the real SDK.
package com.my.target;

import android.util.Log;

class Logger {

    static void log(String message) {
        Log.d("MyTarget", message);
    }
}
