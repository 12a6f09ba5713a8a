// Stand-in for the games-service SDK (MRGS): the service object that is set up once with the app's
// context, starts the SDK's parts (the push back-end, the GDPR module) and drives the
// modules through the activity lifecycle. It talks to no MRGS server; not the real SDK.
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.gdpr.VersionHandler;
import ru.pelraro.mrgservice.internal.MRGSPushMessaging;

public class MRGService {

    private static MRGService instance;
    private static Context appContext;
    private static final MRGSHost HOST = new MRGSHost();

    private final List<MRGSModule> modules = new ArrayList<>();
    private final List<VersionHandler> transferManagerDelegates = new ArrayList<>();
    private MRGSServerData.MRGSServerDataDelegate serverDataDelegate;
    private int startedActivities;

    /**
     * Sets the service up on the first call for the application; later calls only replace the
     * server-data delegate.
     * Push uses its default (Google) back-end.
     */
    public static MRGService service(Context context, MRGSServerData.MRGSServerDataDelegate delegate, String appId, String appSecret) {
        if (instance == null || appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            instance = new MRGService();
            MRGSPushMessaging.init(null);
            MRGSPushMessaging.getInstance().initialize(appContext);
            MRGSModule gdpr = new MRGSGDPRModule();
            if (gdpr.init(instance, null, null)) {
                instance.modules.add(gdpr);
            }
            if (appContext instanceof Application) {
                ((Application) appContext).registerActivityLifecycleCallbacks(instance.lifecycle);
            }
        }
        instance.serverDataDelegate = delegate;
        return instance;
    }

    /** The application context, or null before service() ran. */
    public static Context getAppContext() {
        return appContext;
    }

    public static MRGSHost getMRGSHost() {
        return HOST;
    }

    public void registerTransferManagerDelegate(VersionHandler delegate) {
        transferManagerDelegates.add(delegate);
    }

    /** Addresses of the MRGS servers. */
    public static class MRGSHost {

        /**
         * The geo (country) endpoint: the URL in the system property "mrgs.geo.url", or null when
         * none is set (the country request then fails and reports no country).
         */
        public String getGEO() {
            return System.getProperty("mrgs.geo.url");
        }
    }

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            for (MRGSModule module : modules) {
                if (startedActivities == 1) {
                    module.onAppStart(activity);
                }
                module.onStart(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities == 0) {
                return;
            }
            startedActivities--;
            for (MRGSModule module : modules) {
                module.onStop(activity);
                if (startedActivities == 0) {
                    module.onAppStop(activity);
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
