/*
 * Shows a square grid of images, each with a visible close button that deletes that image from the
 * list and redraws the grid. Selected images get a half-transparent overlay and a check mark
 * foreground, and unselected ones have both cleared.
 */
package com.welrevo.multipleimageselect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.adapter.BaseMediaAdapter;
import com.welrevo.multipleimageselect.models.ImageItem;

import java.util.ArrayList;

/**
 * Lưới hình ảnh
 */
public class LibraryImageAdapter extends BaseMediaAdapter<ImageItem> {

    public LibraryImageAdapter(Context context, ArrayList<ImageItem> items) {
        super(context, items);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LibraryHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.grid_view_item_image_select_lib, null);
            holder = new LibraryHolder();

            holder.image = view.findViewById(R.id.image_view_image_select);
            holder.alphaView = view.findViewById(R.id.view_alpha);
            holder.closeButton = view.findViewById(R.id.imageview_close);
            // The close button is made visible only once, at inflation, and recycled cells keep
            // that state.
            holder.closeButton.setVisibility(View.VISIBLE);
            view.setTag(holder);
        }
        else {
            holder = (LibraryHolder) view.getTag();
        }


        holder.image.getLayoutParams().width = itemSize;
        holder.image.getLayoutParams().height = itemSize;

        holder.alphaView.getLayoutParams().width = itemSize;
        holder.alphaView.getLayoutParams().height = itemSize;

        // The listener is replaced on every bind so that it captures the current position. The
        // removal also changes the caller's list, because the constructor stores the list
        // reference it was given. For example, with three images, closing position 1 shifts the
        // old position 2 down to 1, and notifyDataSetChanged rebinds every cell with its new
        // position.
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.remove(position);
                notifyDataSetChanged();
            }
        });
        // Both branches must run on each bind, because a recycled cell may still carry the overlay
        // and check mark of a previously selected image.
        if (items.get(position).isSelected) {
            holder.alphaView.setAlpha(0.5F);
            ((FrameLayout)view).setForeground(context.getResources().getDrawable(R.drawable.ic_done_white));
        }
        else {
            holder.alphaView.setAlpha(0.0F);
            ((FrameLayout)view).setForeground(null);
        }

        Glide.with(context)
                .load(items.get(position).path)
                .apply(new RequestOptions().override(itemSize, itemSize).centerCrop()
                        .placeholder(R.drawable.image_placeholder))
                .into(holder.image);

        return view;
    }

    private static class LibraryHolder {
        public ImageView image;
        public ImageView closeButton;
        public View alphaView;
    }

}
