/*
 * Turns one section's JSON into a banner section holding a single banner. parseSection loads the
 * JSON and picks the layout named by the slot's format. It then applies optional settings and
 * parses only the first entry of "banners" through BannerParser. Any missing piece or failed parse
 * yields null. A section passed in is filled in place, otherwise a new one is made.
 */
package com.my.target;

import android.content.Context;

import com.my.target.core.models.banners.Banner;
import com.my.target.core.models.sections.BannerSection;
import com.my.target.core.parsers.BannerParser;
import com.my.target.core.parsers.ParserRegistry;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BannerSectionParser extends BaseSectionParser {

    @Override
    public final Section parseSection(String sectionId, AdConfig adConfig, Section baseSection,
                                      SlotConfig slotConfig, Context context) {
        // baseSection must be null or a BannerSection, otherwise this cast throws
        // ClassCastException.
        BannerSection section = (BannerSection) baseSection;
        JSONObject jsonObject = loadJson(sectionId, context);
        if (jsonObject == null) {
            return null;
        }

        JSONObject jsonLayout = jsonObject.optJSONObject(slotConfig.getFormat());
        if (jsonLayout == null) {
            return null;
        }

        JSONArray items = jsonLayout.optJSONArray("banners");
        if (items == null || items.length() <= 0) {
            return null;
        }

        // A new section is made only after the banners array is known to be non-empty, so the
        // earlier null returns allocate nothing.
        if (section == null) {
            section = BannerSection.newSection();
        }

        ParserRegistry.initialize();

        JSONObject jsonSettings = jsonLayout.optJSONObject("settings");
        if (jsonSettings != null) {
            // The section's current value is the default, so a missing key keeps what a reused
            // section already had.
            section.setHasAdditionalAds(jsonSettings.optBoolean("hasAdditionalAds",
                    section.hasAdditionalAds()));
        }

        BannerParser bannerParser = BannerParser.create(adConfig, slotConfig, context);
        if (items.length() > 0) {
            // Only the first item is read; any further banners in the array are ignored.
            JSONObject data = items.optJSONObject(0);
            if (data == null) {
                return null;
            }

            final Banner banner = Banner.newBanner();
            boolean isSuccess = bannerParser.parseBanner(data, banner);

            // HTML banners need the section-level wrapper to be rendered
            if ("html".equals(banner.getViewSettings().getViewType())) {
                if (!jsonObject.has("html_wrapper")) {
                    ErrorLogger.type("Required field").message("Section has no HTML_WRAPPER field, required for viewType = html")
                        .slotId(slotConfig.getSlotId())
                        .url(adConfig.getUrl())
                        .send(context);
                    isSuccess = false;
                } else {
                    section.setHtml(jsonObject.optString("html_wrapper"));
                    // This mutates the loaded JSON, so the stored raw data is the section object
                    // without its wrapper.
                    jsonObject.remove("html_wrapper");
                    section.setRawData(jsonObject);
                }
            }

            // On failure null is returned, though a passed-in section may already carry updated
            // settings or HTML.
            if (isSuccess) {
                section.addBanner(banner);
                return section;
            }
        }

        return null;
    }

    public static BaseSectionParser<BannerSection> newParser() {
        return new BannerSectionParser();
    }

    private BannerSectionParser() {}
}
