// Stand-in for the myTarget SDK: the parser of a fullscreen banner. The stand-in reads only the banner's
// "id"; a banner without an id fails. Not the real SDK.
package com.my.target.core.parsers;

import android.content.Context;

import com.my.target.AdConfig;
import com.my.target.AdConfig2;
import com.my.target.core.models.banners.InterstitialHtmlBanner;
import com.my.target.core.models.banners.InterstitialImageBanner;
import com.my.target.core.models.banners.InterstitialPromoBanner;

import org.json.JSONObject;

public class InterstitialBannerParser {

    public static InterstitialBannerParser newParser(AdConfig commonConfig, AdConfig2 adConfig2, Context context) {
        return new InterstitialBannerParser();
    }

    public boolean parseImageBanner(JSONObject json, InterstitialImageBanner banner) {
        return BannerParser.parseId(json, banner);
    }

    public boolean parseHtmlBanner(JSONObject json, InterstitialHtmlBanner banner, String mraidJs) {
        return BannerParser.parseId(json, banner);
    }

    public boolean parsePromoBanner(JSONObject json, InterstitialPromoBanner banner) {
        return BannerParser.parseId(json, banner);
    }
}
