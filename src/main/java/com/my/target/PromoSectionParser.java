/*
 * Parses a JSON response into a slider section that holds a list of image banners. Settings under
 * the format object supply an optional close icon and three colors. Each entry of "banners" is
 * parsed into an InterstitialImageBanner, and only successful parses are added to the section.
 */
package com.my.target;

import android.content.Context;
import android.text.TextUtils;

import com.my.target.common.models.ImageData;
import com.my.target.core.models.banners.InterstitialImageBanner;
import com.my.target.core.models.sections.InterstitialSliderAdSection;
import com.my.target.core.parsers.InterstitialSliderBannerParser;
import com.my.target.core.parsers.InterstitialSliderParser;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PromoSectionParser extends BaseSectionParser {
    private PromoSectionParser() {
    }

    public static BaseSectionParser<InterstitialSliderAdSection> newParser() {
        return new PromoSectionParser();
    }

    /**
     * Returns the section only when it ends up holding at least one banner. A missing format
     * object, an empty or missing banner array, or all parses failing yields null.
     */
    @Override
    public final Section parse(String body, AdConfig commonConfig, Section section, AdConfig2 adConfig2, Context context) {
        InterstitialSliderAdSection r = (InterstitialSliderAdSection) section;
        JSONObject root = parseJson(body, context);
        if (root != null) {
            JSONObject ad = root.optJSONObject(adConfig2.getFormat());
            if (ad != null) {
                if (r == null) {
                    r = InterstitialSliderAdSection.newSection();
                }
                InterstitialSliderParser.newParser();
                JSONObject slotSettings = ad.optJSONObject("settings");
                if(slotSettings != null) {
                    String closeIconHdUrl = slotSettings.optString("close_icon_hd", "");
                    if (!TextUtils.isEmpty(closeIconHdUrl)) {
                        r.setCloseIcon(ImageData.newImageData(closeIconHdUrl));
                    }
                    // Each color keeps the section's current value when the key is absent or
                    // unreadable.
                    r.setBackgroundColor(JsonUtils.optColor(slotSettings, "backgroundColor", r.getBackgroundColor()));
                    r.setMarkerColor(JsonUtils.optColor(slotSettings, "markerColor", r.getMarkerColor()));
                    r.setActiveMarkerColor(JsonUtils.optColor(slotSettings, "activeMarkerColor", r.getActiveMarkerColor()));
                }
                JSONArray jsonBanners = ad.optJSONArray("banners");
                if (jsonBanners != null && jsonBanners.length() > 0) {
                    // One banner parser is shared across all entries and is bound to the section
                    // r.
                    InterstitialSliderBannerParser bannerParser = InterstitialSliderBannerParser.newParser(r, commonConfig, adConfig2, context);
                    for (int i = 0; i < jsonBanners.length(); i++) {
                        // Entries that are not JSON objects are skipped instead of ending the
                        // loop.
                        JSONObject jsonBanner = jsonBanners.optJSONObject(i);
                        if (jsonBanner != null) {
                            InterstitialImageBanner banner = InterstitialImageBanner.newBanner();
                            if (bannerParser.parseBanner(jsonBanner, banner)) {
                                r.addBanner(banner);
                            }
                        }
                    }
                    if (r.getBannersCount() > 0) {
                        return r;
                    }
                }
            }
        }
        return null;
    }
}
