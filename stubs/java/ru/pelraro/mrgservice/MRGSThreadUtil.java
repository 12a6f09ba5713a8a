// Stand-in for the games-service SDK (MRGS): hops between a background thread and the UI thread;
// not the real SDK.
package ru.pelraro.mrgservice;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MRGSThreadUtil {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MRGS background");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void invokeInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    public static void invokeInUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
