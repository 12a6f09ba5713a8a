/*
 * Device registration payload whose constructor fills in device id, platform, OS level and app
 * version, leaving only fcm_id for the caller to set.
 */
package ru.quarorel.chgkonline.server.model.request;

import android.os.Build;
import android.provider.Settings;

import ru.quarorel.chgkonline.MainApplication_;

public class GCMRequest {

    public String fcm_id;
    public String device_id;
    public String platform;
    public int os_version;
    public int app_version;

    public GCMRequest() {
        // Reads the Android ID through the application singleton, so the application instance must
        // exist before a GCMRequest is built.
        device_id = Settings.Secure.getString(MainApplication_.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        platform = "android";
        os_version = Build.VERSION.SDK_INT;
        // A fixed number rather than a value read from the package.
        app_version = 265;
    }
}
