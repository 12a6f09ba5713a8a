// Stand-in for the myTarget SDK: JSON helpers; not the real SDK.
package com.my.target;

import android.graphics.Color;

import org.json.JSONObject;

class JsonUtils {

    /** A colour such as "#RRGGBB"; the fallback when the key is missing or not a colour. */
    static int optColor(JSONObject json, String key, int fallback) {
        String value = json.optString(key, "");
        if (value.isEmpty()) {
            return fallback;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
