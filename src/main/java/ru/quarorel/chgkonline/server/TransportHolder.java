/*
 * Creates the service on the first call; the synchronized getter makes concurrent first callers
 * share one instance.
 */
package ru.quarorel.chgkonline.server;

/**
 * Keeps one TransportService for the whole process, so every request shares the client and its
 * connection pool that Transport.newInstance builds.
 */
public class TransportHolder {

    private static Transport.TransportService mService;

    public static synchronized Transport.TransportService getServiceInstance() {
        if (mService == null) {
            mService = Transport.newInstance();
        }
        return mService;
    }
}
