// Stand-in for Glide's RequestOptions: the size, crop, placeholder, cache and video-frame choices of a request.
package com.bumptech.glide.request;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RequestOptions {
    public int width = -1, height = -1;
    public boolean centerCrop;
    public int placeholder;
    public boolean skipMemoryCache;
    public long frame = -1;

    // override
    public RequestOptions a(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    // centerCrop
    public RequestOptions e() {
        centerCrop = true;
        return this;
    }

    // placeholder
    public RequestOptions a(int resourceId) {
        placeholder = resourceId;
        return this;
    }

    // diskCacheStrategy: nothing is written to disk here
    public RequestOptions b(DiskCacheStrategy strategy) {
        return this;
    }

    // skipMemoryCache
    public RequestOptions b(boolean skip) {
        skipMemoryCache = skip;
        return this;
    }

    // frame, in microseconds
    public RequestOptions a(long frameMicros) {
        frame = frameMicros;
        return this;
    }

    // apply: the other's choices that are set win
    public RequestOptions a(RequestOptions o) {
        if (o.width > 0) a(o.width, o.height);
        centerCrop |= o.centerCrop;
        if (o.placeholder != 0) placeholder = o.placeholder;
        skipMemoryCache |= o.skipMemoryCache;
        if (o.frame >= 0) frame = o.frame;
        return this;
    }
}
