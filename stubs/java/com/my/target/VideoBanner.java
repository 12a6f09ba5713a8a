// Stand-in for the myTarget SDK: a video banner read from VAST (its media, preview image, call to action,
// link and statistics); not the real SDK.
package com.my.target;

import com.my.target.common.models.ImageData;

public class VideoBanner<T> {

    private final T mediaData;
    private final ImageData preview;
    private final String ctaText;
    private final String trackingLink;
    private final StatHolder statHolder = new StatHolder();

    public VideoBanner(T mediaData, ImageData preview, String ctaText, String trackingLink) {
        this.mediaData = mediaData;
        this.preview = preview;
        this.ctaText = ctaText;
        this.trackingLink = trackingLink;
    }

    public T getMediaData() {
        return mediaData;
    }

    public ImageData getPreview() {
        return preview;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getTrackingLink() {
        return trackingLink;
    }

    public StatHolder getStatHolder() {
        return statHolder;
    }
}
