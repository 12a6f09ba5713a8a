// Stand-in for the myTarget SDK: an image of an ad (its URL and size); not the real SDK. The
// stand-in loads no images, so there is never a bitmap.
package com.my.target.common.models;

import android.graphics.Bitmap;

public class ImageData {

    private final String url;

    private ImageData(String url) {
        this.url = url;
    }

    public static ImageData newImageData(String url) {
        return new ImageData(url);
    }

    public String getUrl() {
        return url;
    }

    /** 0: the size is known only from a loaded image. */
    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    /** Always null: nothing is loaded. */
    public Bitmap getBitmap() {
        return null;
    }
}
