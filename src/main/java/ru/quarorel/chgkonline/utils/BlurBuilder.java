package ru.quarorel.chgkonline.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public class BlurBuilder {
    private static final float BITMAP_SCALE = 0.1f;
    private static final float BLUR_RADIUS = 2.5f;

    public static Bitmap blur(View v) {
        return blur(v.getContext(), getScreenshot(v));
    }

    public static Bitmap blur(Context ctx, Bitmap image) {
        try {
            // At a scale of 0.1, a 1080x1920 image becomes 108x192 before blurring, and the
            // returned bitmap keeps that small size, not the input size.
            int width = Math.round(image.getWidth() * BITMAP_SCALE);
            int height = Math.round(image.getHeight() * BITMAP_SCALE);

            Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
            Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

            RenderScript rs = RenderScript.create(ctx);
            // U8_4 means four unsigned 8-bit channels per pixel, which matches ARGB_8888 bitmaps
            // for the blur intrinsic.
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
            theIntrinsic.setRadius(BLUR_RADIUS);

            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            // Copies the blurred pixels back into outputBitmap, after which every RenderScript
            // object created above is destroyed to free it.
            tmpOut.copyTo(outputBitmap);
            tmpIn.destroy();
            tmpOut.destroy();
            theIntrinsic.destroy();
            rs.destroy();

            return outputBitmap;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the whole view onto a new ARGB_8888 bitmap of the view's current size.
     */
    private static Bitmap getScreenshot(View v)
    {
        try
        {
            // A view not yet laid out has width or height 0, which makes createBitmap throw, so
            // null is returned and blur returns null as well.
            Bitmap b = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.draw(c);
            return b;
        }
        catch(Exception e) {
            return null;
        }
    }

}
