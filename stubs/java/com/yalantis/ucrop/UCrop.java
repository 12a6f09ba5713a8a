// Stand-in for uCrop (com.yalantis.ucrop): not the real library. start() opens the stand-in crop screen
// com.android.camera.CropImage (declare it in the manifest), which crops to the asked aspect ratio and returns the
// result for REQUEST_CROP; getOutput reads the output Uri from that result. Toolbar/status-bar colours and the dimmed
// circle are looks of the real screen and are only kept.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.camera.CropImage;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.setData(source);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(CropImage.EXTRA_ASPECT_X, x);
        intent.putExtra(CropImage.EXTRA_ASPECT_Y, y);
        return this;
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, CropImage.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {
        private final android.os.Bundle bundle = new android.os.Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(CropImage.EXTRA_OUTPUT_FORMAT, format.name());
        }

        public void setToolbarColor(int color) {
            bundle.putInt("com.yalantis.ucrop.ToolbarColor", color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt("com.yalantis.ucrop.StatusBarColor", color);
        }

        public void setCircleDimmedLayer(boolean isCircle) {
            bundle.putBoolean("com.yalantis.ucrop.CircleDimmedLayer", isCircle);
        }
    }
}
