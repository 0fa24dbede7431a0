/*
 * Supplies Glide request options with the shared image placeholder; each call builds a new options
 * object, so callers may change it.
 */
package com.welrevo.multipleimageselect.helpers;

import android.content.Context;

import com.bumptech.glide.request.RequestOptions;
import com.welrevo.multipleimageselect.R;

public class ImageLoadHelper {

    /**
     * Options for a photo loading into a dialog: the placeholder shows until it is decoded.
     */
    public static RequestOptions getLoadingOption(Context context) {
        return new RequestOptions().placeholder(R.drawable.image_placeholder);
    }
}
