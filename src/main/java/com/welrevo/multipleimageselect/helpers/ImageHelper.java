package com.welrevo.multipleimageselect.helpers;

import android.content.Context;

import com.bumptech.glide.request.RequestOptions;
import com.welrevo.multipleimageselect.R;

public class ImageHelper {

    /**
     * Options for a video's grid frame: the placeholder shows until the frame is decoded.
     */
    public static RequestOptions getRequestOption(Context context) {
        return new RequestOptions().a(R.drawable.image_placeholder);
    }
}
