/*
 * Fills an album grid in which each cell shows the album name and its cover image, loaded by Glide
 * and cropped to a square of itemSize pixels taken from BaseMediaAdapter. Cells are recycled
 * through a holder kept in the view tag, so findViewById runs only when a view is first inflated.
 */
package com.welrevo.multipleimageselect.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.models.AlbumItem;

import java.util.ArrayList;

/**
 * Adapter for album grid
 */
public class AlbumAdapter extends BaseMediaAdapter<AlbumItem> {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public AlbumAdapter(Context context, ArrayList<AlbumItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AlbumHolder holder;
        // A null view means there is no recycled cell, so a new one is inflated and its holder
        // attached; otherwise the holder saved in the tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.grid_view_item_album_select, null);
            holder = new AlbumHolder();

            holder.image = (ImageView) view.findViewById(R.id.image_view_album_image);
            holder.name = (TextView) view.findViewById(R.id.text_view_album_name);
            view.setTag(holder);
        }
        else {
            holder = (AlbumHolder) view.getTag();
        }

        // The size is set again on every bind because a recycled cell may have been sized under an
        // earlier itemSize, and while itemSize is still zero the image gets no area.
        holder.image.getLayoutParams().width = itemSize;
        holder.image.getLayoutParams().height = itemSize;

        holder.name.setText(items.get(position).name);

        Glide.with(context)
                .load(items.get(position).cover)
                .apply(new RequestOptions().override(itemSize, itemSize).centerCrop()
                        .placeholder(R.drawable.image_placeholder))
                .into(holder.image);

        return view;
    }

    private static class AlbumHolder {
        public ImageView image;
        public TextView name;
    }

}
