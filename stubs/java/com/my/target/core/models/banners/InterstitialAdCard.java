// Stand-in for the myTarget SDK: a card of a promo fullscreen banner; not the real SDK.
package com.my.target.core.models.banners;

import com.my.target.common.models.ImageData;

public class InterstitialAdCard {

    private ImageData image;

    public ImageData getImage() {
        return image;
    }
}
