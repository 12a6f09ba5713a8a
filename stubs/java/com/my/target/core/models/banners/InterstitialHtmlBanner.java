// Stand-in for the myTarget SDK: an HTML fullscreen banner; not the real SDK.
package com.my.target.core.models.banners;

public class InterstitialHtmlBanner extends InterstitialAdBanner {

    public static InterstitialHtmlBanner newBanner() {
        return new InterstitialHtmlBanner();
    }
}
