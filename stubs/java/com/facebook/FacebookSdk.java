// Stand-in for the Facebook Android SDK (facebook-core): not the real SDK. No network; the signed-in user is the one
// named by the system property "standin.facebook.user" ("id,name,email") with friends in "standin.facebook.friends"
// ("id,name;id,name"), or set by a test through setStandInUser. Without a user every login answers "cancelled".
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FacebookSdk {
    public static final String USER_PROPERTY = "standin.facebook.user";
    public static final String FRIENDS_PROPERTY = "standin.facebook.friends";

    private FacebookSdk() {
    }

    /**
     * Does nothing here; the SDK reads the application id from the manifest and sets itself up.
     */
    public static void sdkInitialize(Context context) {
    }

    /** Test hook: the user (null = none, logins are cancelled) and friends the stand-in answers with; logs out. */
    public static void setStandInUser(String user, String friends) {
        setProperty(USER_PROPERTY, user);
        setProperty(FRIENDS_PROPERTY, friends);
        AccessToken.setCurrentAccessToken(null);
    }

    /** The configured user as {id, name, email}, or null. */
    public static String[] standInUser() {
        String spec = System.getProperty(USER_PROPERTY);
        if (spec == null || spec.trim().isEmpty()) return null;
        String[] f = (spec + ",,").split(",", -1);
        return new String[]{f[0].trim(), f[1].trim(), f[2].trim()};
    }

    /** The configured friends as {id, name} pairs. */
    public static List<String[]> standInFriends() {
        List<String[]> list = new ArrayList<>();
        String spec = System.getProperty(FRIENDS_PROPERTY, "");
        for (String item : spec.split(";")) {
            if (item.trim().isEmpty()) continue;
            String[] f = (item + ",").split(",", -1);
            list.add(new String[]{f[0].trim(), f[1].trim()});
        }
        return list;
    }

    private static void setProperty(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }
}
