// Stand-in for the myTarget SDK: the parser of a banner's extra request config ("additionalData"); not
// the real SDK.
package com.my.target;

import android.content.Context;

import org.json.JSONObject;

class BannerParser {

    static BannerParser newParser(AdConfig commonConfig, AdConfig2 adConfig2, Context context) {
        return new BannerParser();
    }

    /** A config for the banner's "url"; null without one. */
    AdConfig parseAdditionalData(JSONObject json) {
        String url = json.optString("url", "");
        return url.isEmpty() ? null : new AdConfig(url);
    }
}
