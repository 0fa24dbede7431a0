// Stand-in for Glide's RequestManager: starts a request for a drawable or a bitmap.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    // load
    public RequestBuilder<Drawable> a(String path) {
        return new RequestBuilder<Drawable>(context).a(path);
    }

    // asBitmap
    public RequestBuilder<Bitmap> f() {
        return new RequestBuilder<Bitmap>(context);
    }
}
