// Stand-in for Glide's RequestBuilder: decodes the file (a video's frame through MediaMetadataRetriever) at the
// requested size, on the calling thread, and sets it into the ImageView or hands it to the target.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RequestBuilder<T> {
    private final Context context;
    private String path;
    private final RequestOptions options = new RequestOptions();

    RequestBuilder(Context context) {
        this.context = context;
    }

    public RequestBuilder<T> load(String path) {
        this.path = path;
        return this;
    }

    // loading is synchronous, so the full picture is there at once and no smaller one is shown first
    public RequestBuilder<T> thumbnail(float sizeMultiplier) {
        return this;
    }

    public RequestBuilder<T> apply(RequestOptions other) {
        options.apply(other);
        return this;
    }

    public void into(ImageView view) {
        view.setImageResource(options.placeholder);
        int w = options.width, h = options.height;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Without an override, only fixed layout sizes are used, and otherwise the screen size,
        // unlike Glide, which waits for the view to be measured.
        if (w <= 0 && lp.width > 0 && lp.height > 0) {
            w = lp.width;
            h = lp.height;
        }
        Bitmap bitmap = load(w, h);
        if (bitmap != null) view.setImageBitmap(bitmap);
    }

    // the target takes a bitmap
    @SuppressWarnings("unchecked")
    public void into(SimpleTarget<T> target) {
        Bitmap bitmap = load(options.width, options.height);
        // On failure the target hears nothing, and on success it gets null for the transition,
        // unlike Glide, which calls onLoadFailed or passes a transition.
        if (bitmap != null) {
            target.onResourceReady((T) bitmap, null);
        }
    }

    private Bitmap load(int w, int h) {
        if (path == null) return null;
        if (w <= 0 || h <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        File file = new File(path);
        String key = path + "|" + file.lastModified() + "|" + w + "x" + h + "|" + options.centerCrop + "|" + options.frame;
        Bitmap bitmap = options.skipMemoryCache ? null : Glide.memoryCache.get(key);
        if (bitmap != null) return bitmap;
        bitmap = decode(w, h);
        if (bitmap != null && options.centerCrop) bitmap = centerCrop(bitmap, w, h);
        if (bitmap != null && !options.skipMemoryCache) Glide.memoryCache.put(key, bitmap);
        return bitmap;
    }

    private Bitmap decode(int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decodeFile(o);
        if (o.outWidth > 0 && o.outHeight > 0) {
            // largest power of two that keeps the picture at least the requested size
            int sample = 1;
            while (o.outWidth / (sample * 2) >= w && o.outHeight / (sample * 2) >= h) sample *= 2;
            o.inSampleSize = sample;
            o.inJustDecodeBounds = false;
            return decodeFile(o);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = options.frame >= 0
                    ? retriever.getFrameAtTime(options.frame, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    : retriever.getFrameAtTime();
            if (frame == null) return null;
            float scale = Math.max((float) w / frame.getWidth(), (float) h / frame.getHeight());
            if (scale >= 1f) return frame;
            return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                    Math.max(1, Math.round(frame.getHeight() * scale)), true);
        } catch (RuntimeException e) {
            // not a picture nor a video the retriever can read
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    // read through a stream of our own, so the file is closed by java.io
    private Bitmap decodeFile(BitmapFactory.Options o) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, o);
        } catch (IOException e) {
            return null;
        }
    }

    // scales so the picture covers w x h, then cuts the middle out
    private static Bitmap centerCrop(Bitmap src, int w, int h) {
        if (src.getWidth() == w && src.getHeight() == h) return src;
        float scale = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
        int sw = Math.max(w, Math.round(src.getWidth() * scale));
        int sh = Math.max(h, Math.round(src.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(src, sw, sh, true);
        return Bitmap.createBitmap(scaled, (sw - w) / 2, (sh - h) / 2, w, h);
    }
}
