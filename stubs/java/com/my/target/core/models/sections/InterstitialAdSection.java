// Stand-in for the myTarget SDK: a fullscreen (interstitial) ad section: one banner; not the real SDK.
package com.my.target.core.models.sections;

import com.my.target.Section;
import com.my.target.core.models.banners.InterstitialAdBanner;

import org.json.JSONObject;

public class InterstitialAdSection extends Section {

    private InterstitialAdBanner banner;
    private JSONObject extraData;

    public static InterstitialAdSection newSection() {
        return new InterstitialAdSection();
    }

    public InterstitialAdBanner getBanner() {
        return banner;
    }

    public void setBanner(InterstitialAdBanner banner) {
        this.banner = banner;
    }

    public void setExtraData(JSONObject extraData) {
        this.extraData = extraData;
    }
}
