/*
 * Registration payload; the constructor presets the platform, OS SDK level and a fixed app
 * version, while username, email, password and fcm_id come from the caller.
 */
package ru.quarorel.chgkonline.server.model.request;

import android.os.Build;

public class RegisterRequest {

    public String username;
    public String email;
    public String password;
    public String fcm_id;
    public String platform;
    public int os_version;
    public int app_version;

    public RegisterRequest() {
        platform = "android";
        os_version = Build.VERSION.SDK_INT;
        app_version = 265;
    }
}
