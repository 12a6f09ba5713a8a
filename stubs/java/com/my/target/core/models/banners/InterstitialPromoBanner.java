// Stand-in for the myTarget SDK: a promo fullscreen banner (video, images, cards, call to action); not the
// real SDK.
package com.my.target.core.models.banners;

import com.my.target.VideoBanner;
import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;

import java.util.ArrayList;
import java.util.List;

public class InterstitialPromoBanner extends InterstitialAdBanner {

    private VideoBanner<VideoData> videoBanner;
    private String ctaText;
    private String trackingLink;
    private int style;
    private ImageData image;
    private ImageData icon;
    private ImageData playIcon;
    private ImageData storeIcon;
    private final List<InterstitialAdCard> interstitialAdCards = new ArrayList<>();

    public static InterstitialPromoBanner newBanner() {
        return new InterstitialPromoBanner();
    }

    public VideoBanner<VideoData> getVideoBanner() {
        return videoBanner;
    }

    public void setVideoBanner(VideoBanner<VideoData> videoBanner) {
        this.videoBanner = videoBanner;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public void setTrackingLink(String trackingLink) {
        this.trackingLink = trackingLink;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public ImageData getImage() {
        return image;
    }

    public ImageData getIcon() {
        return icon;
    }

    public ImageData getPlayIcon() {
        return playIcon;
    }

    public ImageData getStoreIcon() {
        return storeIcon;
    }

    public List<InterstitialAdCard> getInterstitialAdCards() {
        return interstitialAdCards;
    }
}
