/*
 * Gives the width, height and MIME type of a file path, all computed once in the constructor. A
 * bounds-only decode fills a BitmapFactory.Options; when it finds no image type, video metadata
 * fills the same fields, and the getters only read them.
 */
package com.welrevo.multipleimageselect.helpers;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

/**
 * Reads the size and type from the image file's header without decoding its pixels; a file that
 * is no image is read as a video through its metadata.
 */
public class FileImageInfo implements ImageInfo {
    private final BitmapFactory.Options options = new BitmapFactory.Options();

    public FileImageInfo(String path) {
        // Only the header is read; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A null type means BitmapFactory could not recognise the file as an image.
        if (options.outMimeType == null) {
            readVideo(path);
        }
    }

    private void readVideo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing key gives parseInt a null and it throws, which the catch below absorbs;
            // fields set before that point keep their values.
            options.outWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            options.outHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            options.outMimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } catch (RuntimeException e) {
            // neither a picture nor a video the retriever can read
        } finally {
            try {
                // Released on both paths so the retriever's native resources are freed; errors
                // from release itself are ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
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
