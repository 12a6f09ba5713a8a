/*
 * Anonymous login payload; the constructor presets the platform, OS SDK level and a fixed app
 * version, leaving fcm_id to the caller.
 */
package ru.quarorel.chgkonline.server.model.request;

import android.os.Build;

public class LoginAnonymousRequest {

    public String fcm_id;
    public String platform;
    public int os_version;
    public int app_version;

    public LoginAnonymousRequest() {
        platform = "android";
        os_version = Build.VERSION.SDK_INT;
        app_version = 265;
    }
}
