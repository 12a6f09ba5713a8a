// Stand-in for the CropImage library (com.android.camera): its crop screen, also started by the uCrop stand-in
// (com.yalantis.ucrop.UCrop); not the real libraries. It shows no UI: on start it reads the image (Intent data), cuts the largest
// centred piece of the asked aspect ratio, scales it to the asked output size (if any), writes it to the output Uri
// (MediaStore.EXTRA_OUTPUT) in the asked format (JPEG by default) and finishes with RESULT_OK and an Intent that holds
// the output Uri as data plus all the extras it was started with; RESULT_CANCELED when it cannot.
// A circle crop is saved square (the app shows avatars through CircleImageView).
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_CIRCLE_CROP = "circleCrop";
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getData();
        // There is no return-data mode: without an output Uri, output.getScheme() throws below and
        // the result is RESULT_CANCELED.
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            float aspectX = number(intent.getExtras().get(EXTRA_ASPECT_X));
            float aspectY = number(intent.getExtras().get(EXTRA_ASPECT_Y));
            int width = image.getWidth();
            int height = image.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                if (width * aspectY > height * aspectX) width = Math.round(height * aspectX / aspectY);
                else height = Math.round(width * aspectY / aspectX);
            }
            Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2,
                    width, height);
            int outputX = intent.getIntExtra(EXTRA_OUTPUT_X, 0);
            int outputY = intent.getIntExtra(EXTRA_OUTPUT_Y, 0);
            if (outputX > 0 && outputY > 0) cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
            String format = intent.getStringExtra(EXTRA_OUTPUT_FORMAT);
            // a file Uri is written directly, as ContentResolver.openInputStream reads one
            try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output)) {
                cropped.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), 90, out);
            }
            setResult(RESULT_OK, new Intent().setData(output).putExtras(intent));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The aspect ratio comes as int (CropImageIntentBuilder) or float (UCrop). */
    private static float number(Object value) {
        return value instanceof Number ? ((Number) value).floatValue() : 0;
    }
}
