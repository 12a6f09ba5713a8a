// Stand-in for the myTarget SDK: the parser of one banner of a slider section. The stand-in reads only the
// banner's "id"; a banner without an id fails. Not the real SDK.
package com.my.target.core.parsers;

import android.content.Context;

import com.my.target.AdConfig;
import com.my.target.AdConfig2;
import com.my.target.core.models.banners.InterstitialImageBanner;
import com.my.target.core.models.sections.InterstitialSliderAdSection;

import org.json.JSONObject;

public class InterstitialSliderBannerParser {

    public static InterstitialSliderBannerParser newParser(InterstitialSliderAdSection section, AdConfig commonConfig, AdConfig2 adConfig2, Context context) {
        return new InterstitialSliderBannerParser();
    }

    public boolean parseBanner(JSONObject json, InterstitialImageBanner banner) {
        return BannerParser.parseId(json, banner);
    }
}
