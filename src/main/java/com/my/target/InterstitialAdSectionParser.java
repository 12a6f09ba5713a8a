/*
 * Turns a server response into an InterstitialAdSection holding at most one banner. A VAST body is
 * parsed by VastParser, and its first video banner is wrapped in a promo banner. Any other body is
 * parsed as JSON: the object under the configured format key is read, and only the first entry of
 * its "banners" array is handled, by type, through InterstitialBannerParser. A banner is stored
 * only when its parse succeeds; the "additionalData" type feeds the shared AdConfig instead of
 * producing a banner.
 */
package com.my.target;

import android.content.Context;

import com.my.target.core.models.banners.InterstitialAdBanner;
import com.my.target.core.models.banners.InterstitialHtmlBanner;
import com.my.target.core.models.banners.InterstitialImageBanner;
import com.my.target.core.models.banners.InterstitialPromoBanner;
import com.my.target.core.models.sections.InterstitialAdSection;
import com.my.target.core.parsers.InterstitialBannerParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * InterstitialAdSection parser
 */
public final class InterstitialAdSectionParser extends BaseSectionParser {

    private InterstitialAdSectionParser() {
    }

    public static BaseSectionParser<InterstitialAdSection> newParser() {
        return new InterstitialAdSectionParser();
    }

    /**
     * The incoming section is reused when given; a new one is created only once there is data to
     * put in it. The result can be null when no section was passed and nothing matched.
     */
    @Override
    public final Section parse(String body, AdConfig commonConfig, Section section, AdConfig2 adConfig2, Context context) {
        InterstitialAdSection r = (InterstitialAdSection) section;
        // The VAST path returns right after parsing, so a VAST body is never also read as JSON.
        if (isVast(body)) {
            VastParser vastParser = VastParser.newParser(adConfig2, commonConfig, context);
            vastParser.parse(body);
            if (!vastParser.getBanners().isEmpty()) {
                if (r == null) {
                    r = InterstitialAdSection.newSection();
                }
                // Only the first VAST banner is used, and it must be a VideoBanner for this cast
                // to succeed. The promo banner takes its text, tracking link and click statistics
                // from it.
                VideoBanner banner = (VideoBanner) vastParser.getBanners().get(0);
                InterstitialPromoBanner promoBanner = InterstitialPromoBanner.newBanner();
                promoBanner.setCtaText(banner.getCtaText());
                promoBanner.setVideoBanner(banner);
                promoBanner.setStyle(1);
                promoBanner.setTrackingLink(banner.getTrackingLink());
                // Only statistics of type "click" are copied to the promo banner; other VAST
                // statistics stay on the video banner.
                for (Stat stat : banner.getStatHolder().getStats("click")) {
                    promoBanner.getStatHolder().addStat(stat);
                }
                r.setExtraData(vastParser.getExtraData());
                r.setBanner(promoBanner);
            }
            return r;
        }
        JSONObject root = parseJson(body, context);
        if (root != null) {
            JSONObject ad = root.optJSONObject(adConfig2.getFormat());
            if (ad != null) {
                // Once the format object exists, a section is created and returned even if no
                // banner ends up being stored in it.
                if (r == null) {
                    r = InterstitialAdSection.newSection();
                }
                JSONArray jsonBanners = ad.optJSONArray("banners");
                if (jsonBanners != null && jsonBanners.length() > 0) {
                    JSONObject jsonBanner = jsonBanners.optJSONObject(0);
                    if (jsonBanner != null) {
                        // A missing type becomes the empty string, which matches no case, so
                        // nothing is stored.
                        String type = jsonBanner.optString("type", "");
                        InterstitialBannerParser parser = InterstitialBannerParser.newParser(commonConfig, adConfig2, context);
                        boolean write = false;
                        InterstitialAdBanner banner = null;
                        switch (type) {
                            case "banner":
                            case "fullscreen":
                                banner = InterstitialImageBanner.newBanner();
                                write = parser.parseImageBanner(jsonBanner, (InterstitialImageBanner) banner);
                                break;
                            case "html":
                                banner = InterstitialHtmlBanner.newBanner();
                                write = parser.parseHtmlBanner(jsonBanner, (InterstitialHtmlBanner) banner, root.optString("mraid.js"));
                                // An HTML banner requires "html_wrapper" at the response root.
                                // Without it, an error report is sent and the banner is dropped
                                // even if its own parse succeeded.
                                if (root.has("html_wrapper")) {
                                    r.setHtml(root.optString("html_wrapper"));
                                    // The wrapper is removed before the root is saved as raw data,
                                    // so the stored JSON does not carry the wrapper a second time.
                                    root.remove("html_wrapper");
                                    r.setRawData(root);
                                } else {
                                    ErrorLogger.create("Required field")
                                            .withMessage("Section has no HTML_WRAPPER field required for HTML banner")
                                            .withSlotId(adConfig2.getSlotId())
                                            .withBannerId(banner.getId())
                                            .withUrl(commonConfig.getUrl())
                                            .send(context);
                                    write = false;
                                }
                                break;
                            case "promo":
                                banner = InterstitialPromoBanner.newBanner();
                                write = parser.parsePromoBanner(jsonBanner, (InterstitialPromoBanner) banner);
                                break;
                            // This case leaves banner null and write false, so it only adds the
                            // parsed additional config to commonConfig and never sets a banner.
                            case "additionalData":
                                BannerParser bannerParser = BannerParser.newParser(commonConfig, adConfig2, context);
                                AdConfig additionalAdConfig = bannerParser.parseAdditionalData(jsonBanner);
                                if (additionalAdConfig != null) {
                                    commonConfig.addAdditionalData(additionalAdConfig);
                                }
                                break;
                        }
                        if (write) {
                            r.setBanner(banner);
                        }

                    }
                }
            }
        }
        return r;
    }

}
