/*
 * Holds Glide request options for video frames and a bitmap decode that limits memory use.
 */
package com.welrevo.multipleimageselect.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.request.RequestOptions;
import com.welrevo.multipleimageselect.R;

public class ImageHelper {

    /**
     * Options for a video's grid frame: the placeholder shows until the frame is decoded.
     */
    public static RequestOptions getRequestOption(Context context) {
        return new RequestOptions().placeholder(R.drawable.image_placeholder);
    }

    /**
     * Decodes the file sampled down so that its longer side is about maxSide at most, so a camera
     * photo need not fit in memory at full size; null when it is no image.
     */
    public static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A 4000×3000 photo with maxSide 1000 gives 4000/1000 = 4; a file smaller than maxSide, or
        // none at all, gives 0, raised to 1. The decoder rounds to a power of two, so 3 acts as 2.
        // maxSide must be positive, since 0 throws ArithmeticException.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / maxSide);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
