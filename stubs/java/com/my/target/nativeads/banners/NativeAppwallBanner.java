// Stand-in for the myTarget SDK: one app of the "other apps" showcase (app wall); not the real SDK.
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public class NativeAppwallBanner {

    private final String title;
    private final String description;
    private final ImageData icon;
    private final float rating;
    private final int votes;

    public NativeAppwallBanner(String title, String description, ImageData icon, float rating, int votes) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.rating = rating;
        this.votes = votes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ImageData getIcon() {
        return icon;
    }

    /** From 0 to 5. */
    public float getRating() {
        return rating;
    }

    public int getVotes() {
        return votes;
    }
}
