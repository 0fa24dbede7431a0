// Stand-in for Glide's RequestOptions: the size, crop, placeholder, cache and video-frame choices of a request.
package com.bumptech.glide.request;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RequestOptions {
    public int width = -1, height = -1;
    public boolean centerCrop;
    public int placeholder;
    public boolean skipMemoryCache;
    public long frame = -1;

    public RequestOptions override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public RequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    public RequestOptions placeholder(int resourceId) {
        placeholder = resourceId;
        return this;
    }

    // nothing is written to disk here
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public RequestOptions skipMemoryCache(boolean skip) {
        skipMemoryCache = skip;
        return this;
    }

    // in microseconds
    public RequestOptions frame(long frameMicros) {
        frame = frameMicros;
        return this;
    }

    // the other's choices that are set win
    public RequestOptions apply(RequestOptions o) {
        if (o.width > 0) override(o.width, o.height);
        centerCrop |= o.centerCrop;
        if (o.placeholder != 0) placeholder = o.placeholder;
        // A skipMemoryCache(false) in the other options cannot clear a true here, unlike Glide,
        // where any flag set in the other options wins.
        skipMemoryCache |= o.skipMemoryCache;
        if (o.frame >= 0) frame = o.frame;
        return this;
    }
}
