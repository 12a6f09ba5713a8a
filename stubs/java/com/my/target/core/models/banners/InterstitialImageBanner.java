// Stand-in for the myTarget SDK: an image fullscreen banner (its portrait and landscape images and the
// ones chosen for the screen); not the real SDK.
package com.my.target.core.models.banners;

import com.my.target.common.models.ImageData;

import java.util.ArrayList;
import java.util.List;

public class InterstitialImageBanner extends InterstitialAdBanner {

    private final List<ImageData> portraitImages = new ArrayList<>();
    private final List<ImageData> landscapeImages = new ArrayList<>();
    private ImageData optimalPortraitImage;
    private ImageData optimalLandscapeImage;

    public static InterstitialImageBanner newBanner() {
        return new InterstitialImageBanner();
    }

    public List<ImageData> getPortraitImages() {
        return portraitImages;
    }

    public List<ImageData> getLandscapeImages() {
        return landscapeImages;
    }

    public void setOptimalPortraitImage(ImageData image) {
        optimalPortraitImage = image;
    }

    public void setOptimalLandscapeImage(ImageData image) {
        optimalLandscapeImage = image;
    }
}
