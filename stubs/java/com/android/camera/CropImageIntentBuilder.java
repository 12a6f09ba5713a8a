// Stand-in for the CropImage library (com.android.camera, lvillani android-cropimage): not the real library. Builds
// the Intent for the stand-in crop screen com.android.camera.CropImage (declare it in the manifest).
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {
    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private Uri sourceImage;
    private boolean circleCrop;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public CropImageIntentBuilder setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
        return this;
    }

    /**
     * The builder has no setters for output format, scale or face detection, so the Intent never
     * carries them.
     */
    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, CropImage.class);
        intent.setData(sourceImage);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        intent.putExtra(CropImage.EXTRA_ASPECT_X, 1);
        intent.putExtra(CropImage.EXTRA_ASPECT_Y, 1);
        intent.putExtra(CropImage.EXTRA_OUTPUT_X, outputX);
        intent.putExtra(CropImage.EXTRA_OUTPUT_Y, outputY);
        intent.putExtra(CropImage.EXTRA_CIRCLE_CROP, circleCrop);
        return intent;
    }
}
