/*
 * Sets up app-wide services. On create it installs a ViewPump interceptor, which gives inflated
 * text views the app's light font, read from a string resource. initMRGS starts the games service
 * on the application context with the server-data delegate, then gives the billing delegate to the
 * store singleton. MainApplication_ publishes this instance before this onCreate runs, and
 * initMRGS may be called any number of times after it.
 */
package ru.quarorel.chgkonline;

import android.app.Application;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import ru.pelraro.mrgservice.MRGSBilling;
import ru.pelraro.mrgservice.MRGSBillingDelegate;
import ru.pelraro.mrgservice.MRGSPushNotificationHandler;
import ru.pelraro.mrgservice.MRGSServerData;
import ru.pelraro.mrgservice.MRGService;

/**
 * The application object. MainApplication_ (the class named in the manifest) publishes it through
 * getInstance() before this onCreate runs, because Settings reads it in a static initializer.
 */
public class MainApplication extends Application {

    /**
     * The id and the secret go unchanged to MRGService.service on every initMRGS call.
     */
    private static final String MRGS_APP_ID = "YOUR_MRGS_APP_ID";
    private static final String MRGS_APP_SECRET = "YOUR_MRGS_APP_SECRET";

    @Override
    public void onCreate() {
        super.onCreate();
        // Every activity wraps its context with ViewPumpContextWrapper; this gives the inflated
        // text views the app's default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.font_light))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
    }

    /**
     * Starts the games service with the server-data delegate and hands the billing delegate to its
     * store. Called again by every ad screen, each time with that screen as the delegates. The
     * games service has no member that takes the push delegates, so they are not registered.
     */
    public void initMRGS(MRGSBillingDelegate billingDelegate,
                         MRGSPushNotificationHandler.MRGSPushNotificationDelegate pushDelegate,
                         MRGSServerData.MRGSServerDataDelegate serverDataDelegate,
                         MRGSPushNotificationHandler.MRGSPushNotificationExDelegate pushExDelegate) {
        // The service gets the application context rather than the calling screen's context, so it
        // is handed no reference to a screen that may later be finished.
        MRGService.service(getApplicationContext(), serverDataDelegate, MRGS_APP_ID, MRGS_APP_SECRET);
        // Billing callbacks go to whichever delegate the latest initMRGS call passed.
        MRGSBilling.instance().setDelegate(billingDelegate);
    }
}
