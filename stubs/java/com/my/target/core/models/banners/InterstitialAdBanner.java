// Stand-in for the myTarget SDK: the base of the banners of a fullscreen (interstitial) ad; not the real SDK.
package com.my.target.core.models.banners;

import com.my.target.common.models.ImageData;

public abstract class InterstitialAdBanner extends Banner {

    private ImageData closeIcon;

    public ImageData getCloseIcon() {
        return closeIcon;
    }
}
