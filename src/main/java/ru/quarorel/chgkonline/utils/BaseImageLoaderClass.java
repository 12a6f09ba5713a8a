package ru.quarorel.chgkonline.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class BaseImageLoaderClass extends BaseImageDownloader {


    public BaseImageLoaderClass(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromContent(String imageUri, Object extra) throws FileNotFoundException {
        InputStream stream;
        ContentResolver res = context.getContentResolver();
        Uri uri = Uri.parse(imageUri);
        if (imageUri.startsWith("content://com.android.contacts/")) {
            stream = getContactBitmapFromURI(context,uri);
        }else{
            stream = res.openInputStream(uri);
        }
        return stream;
    }

    /**
     * Opens the URI through the content resolver and returns that stream, or null when the
     * resolver gives null; an unreadable URI throws FileNotFoundException to the caller.
     */
    public static InputStream getContactBitmapFromURI(Context context, Uri uri) throws FileNotFoundException {
        InputStream result;
        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null) {
            result = null;
        }else{
            result = input;
        }
        return result;
    }
}
