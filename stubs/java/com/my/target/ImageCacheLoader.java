// Stand-in for the myTarget SDK: loads ad images into their ImageData. The stand-in loads nothing; not the
// real SDK.
package com.my.target;

import android.content.Context;

import com.my.target.common.models.ImageData;

import java.util.Collections;
import java.util.List;

class ImageCacheLoader {

    private final List<ImageData> images;

    private ImageCacheLoader(List<ImageData> images) {
        this.images = images;
    }

    static ImageCacheLoader forImages(List<ImageData> images) {
        return new ImageCacheLoader(images);
    }

    static ImageCacheLoader forImage(ImageData image) {
        return new ImageCacheLoader(Collections.singletonList(image));
    }

    void load(Context context) {
        Logger.log("[ImageCacheLoader] " + images.size() + " image(s) not loaded: the stand-in loads no images");
    }
}
