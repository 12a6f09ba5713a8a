// Stand-in for the myTarget SDK: a video of an ad; not the real SDK.
package com.my.target.common.models;

public class VideoData {

    private final String url;
    private final boolean cacheable;
    /** The URL, or the cached file path once set. */
    private String data;

    public VideoData(String url, boolean cacheable) {
        this.url = url;
        this.cacheable = cacheable;
        this.data = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setData(String data) {
        this.data = data;
    }
}
