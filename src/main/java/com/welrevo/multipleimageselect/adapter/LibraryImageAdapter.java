package com.welrevo.multipleimageselect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.a.a.c_2;
import com.a.a.g.e;
import com.solnozo.multipleimageselect.LibraryResources;
import com.solnozo.multipleimageselect.adapter.BaseSelectAdapter;
import com.solnozo.multipleimageselect.model.SelectableImage;

import java.util.ArrayList;

/**
 * Lưới hình ảnh
 */
public class LibraryImageAdapter extends BaseSelectAdapter<SelectableImage> {

    public LibraryImageAdapter(Context context, ArrayList<SelectableImage> items) {
        super(context, items);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LibraryHolder holder;
        if (view == null) {
            view = inflater.inflate(LibraryResources.LayoutRes.grid_view_item_image_select_lib, null);
            holder = new LibraryHolder();

            holder.image = view.findViewById(LibraryResources.IdRes.image_view_image_select);
            holder.alphaView = view.findViewById(LibraryResources.IdRes.view_alpha);
            holder.closeButton = view.findViewById(LibraryResources.IdRes.imageview_close);
            // Visibility is set only at inflation, so every recycled cell keeps the close button
            // shown.
            holder.closeButton.setVisibility(View.VISIBLE);
            view.setTag(holder);
        }
        else {
            holder = (LibraryHolder) view.getTag();
        }


        // Sizes are reapplied on each bind because cells are recycled and itemSize can change.
        holder.image.getLayoutParams().width = itemSize;
        holder.image.getLayoutParams().height = itemSize;

        holder.alphaView.getLayoutParams().width = itemSize;
        holder.alphaView.getLayoutParams().height = itemSize;

        // A new listener is set on each bind so the button removes the item at the position this
        // cell currently shows. The list shrinks immediately and the whole grid rebinds.
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.remove(position);
                notifyDataSetChanged();
            }
        });
        // Both branches reset alpha and foreground so recycled cells do not keep another item's
        // selection.
        if (items.get(position).isSelected) {
            holder.alphaView.setAlpha(0.5F);
            ((FrameLayout)view).setForeground(context.getResources().getDrawable(LibraryResources.DrawableRes.ic_done_white));
        }
        else {
            holder.alphaView.setAlpha(0.0F);
            ((FrameLayout)view).setForeground(null);
        }

        c_2.b(context)
                .a(items.get(position).path)
                .a(new e().a(itemSize, itemSize).e()
                        .a(LibraryResources.DrawableRes.image_placeholder))
                .a(holder.image);

        return view;
    }

    private static class LibraryHolder {
        public ImageView image;
        public ImageView closeButton;
        public View alphaView;
    }

}
