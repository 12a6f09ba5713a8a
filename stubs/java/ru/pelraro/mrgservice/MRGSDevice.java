// Stand-in for the games-service SDK (MRGS): the device facts its parts ask for (here only network
// reachability); not the real SDK.
package ru.pelraro.mrgservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MRGSDevice {

    private static final MRGSDevice INSTANCE = new MRGSDevice();

    public static MRGSDevice instance() {
        return INSTANCE;
    }

    /** 0 when offline (or before MRGService is set up), 1 when a network is connected. */
    public int getReachability() {
        Context context = MRGService.getAppContext();
        if (context == null) {
            return 0;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 1 : 0;
    }
}
