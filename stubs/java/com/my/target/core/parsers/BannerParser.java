// Stand-in for the myTarget SDK: the parser of one (inline) banner. The stand-in reads the banner's "id" and
// its view type ("type"); a banner without an id fails. Not the real SDK.
package com.my.target.core.parsers;

import android.content.Context;

import com.my.target.AdConfig;
import com.my.target.SlotConfig;
import com.my.target.core.models.banners.Banner;

import org.json.JSONObject;

public class BannerParser {

    public static BannerParser create(AdConfig adConfig, SlotConfig slotConfig, Context context) {
        return new BannerParser();
    }

    public boolean parseBanner(JSONObject json, Banner banner) {
        banner.getViewSettings().setViewType(json.optString("type", null));
        return parseId(json, banner);
    }

    /** Sets the banner's "id"; false when there is none. */
    static boolean parseId(JSONObject json, Banner banner) {
        String id = json.optString("id", "");
        banner.setId(id);
        return !id.isEmpty();
    }
}
