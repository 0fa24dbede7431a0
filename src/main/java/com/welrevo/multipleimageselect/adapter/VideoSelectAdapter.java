/*
 * Fills a square video grid, marking selected videos with a half-transparent overlay and a check
 * mark foreground, and showing a frame from each video as its thumbnail. The thumbnail request
 * starts on a new thread, which only posts the Glide call back through mainHandler. The load
 * itself is therefore issued on the main thread after getView has returned.
 */
package com.welrevo.multipleimageselect.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.models.VideoItem;
import com.welrevo.multipleimageselect.helpers.ImageHelper;

import java.util.ArrayList;

/**
 * Adapter for video grid
 */

public class VideoSelectAdapter extends BaseMediaAdapter<VideoItem> {

    /**
     * Bound to the main looper, so the runnables posted to it run on the UI thread, where the
     * Glide call on the image view is made.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public VideoSelectAdapter(Context context, ArrayList<VideoItem> items) {
        super(context, items);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        VideoHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.grid_view_item_video_select, null);
            holder = new VideoHolder();

            holder.image = view.findViewById(R.id.image_view_image_select);
            holder.alphaView = view.findViewById(R.id.view_alpha);
            view.setTag(holder);

        }
        else {
            holder = (VideoHolder) view.getTag();
        }

        holder.image.getLayoutParams().width = itemSize;
        holder.image.getLayoutParams().height = itemSize;

        holder.alphaView.getLayoutParams().width = itemSize;
        holder.alphaView.getLayoutParams().height = itemSize;

        // Both branches run on every bind because a recycled cell may still show the selection
        // state of a previously bound video.
        if (items.get(position).isSelected) {
            holder.alphaView.setAlpha(0.5F);
            ((FrameLayout)view).setForeground(context.getResources().getDrawable(R.drawable.ic_done_white));
        }
        else {
            holder.alphaView.setAlpha(0.0F);
            ((FrameLayout)view).setForeground(null);
        }

        // A final copy lets the anonymous runnables reach the holder.
        final VideoHolder finalHolder = holder;
        Thread imageTask = new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // frame(1000000L) asks Glide for the video frame at that time in
                        // microseconds, one second in. asBitmap decodes that frame as a still
                        // image, and the options from ImageHelper are applied on top. The item and
                        // position are read when the posted runnable runs, not when getView
                        // returns.
                        Glide.with(context)
                                .asBitmap()
                                .load(items.get(position).path)
                                .apply(new RequestOptions()
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .frame(1000000L)
                                        .apply(ImageHelper.getRequestOption(context)))
                                .thumbnail(0.1f)
                                .into(finalHolder.image);
                    }
                });
            }
        });
        imageTask.start();

        return view;
    }

    private static class VideoHolder {
        public View alphaView;
        public ImageView image;
    }

}
