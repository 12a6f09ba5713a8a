// Stand-in for the myTarget SDK: a section of (inline) banners; not the real SDK.
package com.my.target.core.models.sections;

import com.my.target.Section;
import com.my.target.core.models.banners.Banner;

import java.util.ArrayList;
import java.util.List;

public class BannerSection extends Section {

    private final List<Banner> banners = new ArrayList<>();
    private boolean hasAdditionalAds;

    public static BannerSection newSection() {
        return new BannerSection();
    }

    public boolean hasAdditionalAds() {
        return hasAdditionalAds;
    }

    public void setHasAdditionalAds(boolean hasAdditionalAds) {
        this.hasAdditionalAds = hasAdditionalAds;
    }

    public void addBanner(Banner banner) {
        banners.add(banner);
    }
}
