/*
 * Email and password login payload whose constructor presets the platform, OS SDK level and a
 * fixed app version; email, password and fcm_id stay null until set.
 */
package ru.quarorel.chgkonline.server.model.request;

import android.os.Build;

public class LoginRequest {

    public String email;
    public String password;
    public String fcm_id;
    public String platform;
    public int os_version;
    public int app_version;

    public LoginRequest() {
        platform = "android";
        os_version = Build.VERSION.SDK_INT;
        app_version = 265;
    }
}
