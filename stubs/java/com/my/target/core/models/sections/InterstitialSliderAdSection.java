// Stand-in for the myTarget SDK: a slider ("promo") section of image banners with its colours and close icon;
// not the real SDK.
package com.my.target.core.models.sections;

import android.graphics.Color;

import com.my.target.Section;
import com.my.target.common.models.ImageData;
import com.my.target.core.models.banners.InterstitialImageBanner;

import java.util.ArrayList;
import java.util.List;

public class InterstitialSliderAdSection extends Section {

    private final List<InterstitialImageBanner> banners = new ArrayList<>();
    private ImageData closeIcon;
    private int backgroundColor = Color.BLACK;
    private int markerColor = Color.GRAY;
    private int activeMarkerColor = Color.WHITE;

    public static InterstitialSliderAdSection newSection() {
        return new InterstitialSliderAdSection();
    }

    public void setCloseIcon(ImageData closeIcon) {
        this.closeIcon = closeIcon;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getMarkerColor() {
        return markerColor;
    }

    public void setMarkerColor(int markerColor) {
        this.markerColor = markerColor;
    }

    public int getActiveMarkerColor() {
        return activeMarkerColor;
    }

    public void setActiveMarkerColor(int activeMarkerColor) {
        this.activeMarkerColor = activeMarkerColor;
    }

    public void addBanner(InterstitialImageBanner banner) {
        banners.add(banner);
    }

    public int getBannersCount() {
        return banners.size();
    }
}
