package com.welrevo.multipleimageselect.helpers;

import android.graphics.BitmapFactory;

/**
 * Reads the size and type from the image file's header without decoding its pixels.
 */
public class FileImageInfo implements ImageInfo {
    private final BitmapFactory.Options options = new BitmapFactory.Options();

    public FileImageInfo(String path) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
    }

    @Override
    public int getWidth() {
        return options.outWidth;
    }

    @Override
    public int getHeight() {
        return options.outHeight;
    }

    @Override
    public String getMimeType() {
        return options.outMimeType;
    }
}
