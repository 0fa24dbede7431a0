package com.welrevo.multipleimageselect.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.models.ImageItem;

import java.util.ArrayList;

/**
 * Lưới hình ảnh và các mục danh sách
 */
public class ImageSelectAdapter extends BaseMediaAdapter<ImageItem> {

    private int borderWidth = 0;
    private boolean listMode = false;

    private int width;
    private int maxHeight;

    public ImageSelectAdapter(Context context, ArrayList<ImageItem> items) {
        super(context, items);

        // setBorderDp reads display metrics, so the context passed in must not be null.
        setBorderDp(2.0f);
    }

    /**
     * biên giới của những người được lựa chọn yếu tố
     * @param dp border width in dp
     */
    public void setBorderDp(float dp) {
        // Converts dp to pixels, rounding to the nearest pixel. For example, 2 dp at density 2.75
        // gives 5.5 + 0.5 = 6 px.
        borderWidth = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Thiết lập kích thước được sử dụng trong chế độ danh sách để tính toán chiều cao thích hợp của các mục đối với hình ảnh rộng / cao.
     * @param width Điều chỉnh chiều rộng của mục danh sách trong pixel
     * @param height chiều cao tối đa của mục danh sách trong pixel
     */
    public void setSize(int width, int height) {
        this.width = width;
        maxHeight = height;
    }

    /**
     * Đặt xem liệu adapter sẽ sử dụng chế độ lưới hoặc danh sách.
     * @param mode true nếu nó là một danh sách
     */
    public void setListMode(boolean mode) {
        listMode = mode;
    }

    // Chế độ danh sách giữ tỷ lệ ảnh, chế độ lưới dùng ô vuông
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final ImageItem item = items.get(position);

        ImageHolder holder;
        if (view == null) {
            // The layout is chosen only when a view is first inflated. A recycled view keeps the
            // layout of the mode it was created under.
            view = inflater.inflate(listMode ? R.layout.list_view_item_image_select
                    : R.layout.grid_view_item_image_select, null);

            holder = new ImageHolder();
            holder.image = (ImageView) view.findViewById(R.id.image_view_image_select);
            holder.alphaView = view.findViewById(R.id.view_alpha);

            view.setTag(holder);
        }
        else {
            holder = (ImageHolder) view.getTag();
        }

        RequestBuilder<Drawable> request;
        RequestOptions options;
        if (listMode) {
            // Nếu ảnh rộng hơn mục danh sách, thu nhỏ chiều cao theo tỷ lệ; nếu không, dùng chiều cao gốc
            if (item.width > width) {
                // This is integer math. An image 1500 px wide in a 1000 px row gives widthPercent
                // 33, so a 900 px tall image becomes 900 * 67 / 100 = 603 px.
                int widthPercent = ((item.width - width) * 100) / item.width;
                int newHeight = (item.height * (100 - widthPercent)) / 100;

                // Ngăn chặn trong những trường hợp cực chiều rộng
                newHeight = newHeight > maxHeight ? maxHeight : newHeight;

                // Only the scaled branch subtracts borderWidth. The overlay gets the same size so
                // it covers the image exactly.
                holder.image.getLayoutParams().width = width - borderWidth;
                holder.image.getLayoutParams().height = newHeight - borderWidth;

                holder.alphaView.getLayoutParams().width = width - borderWidth;
                holder.alphaView.getLayoutParams().height = newHeight - borderWidth;
            }
            else {
                // Images no wider than the row keep their own height, and maxHeight does not cap
                // it here.
                holder.image.getLayoutParams().width = width;
                holder.image.getLayoutParams().height = item.height;

                holder.alphaView.getLayoutParams().width = width;
                holder.alphaView.getLayoutParams().height = item.height;
            }

            request = Glide.with(context)
                    .load(item.path);

            options = new RequestOptions();
        }
        else {
            holder.image.getLayoutParams().width = itemSize;
            holder.image.getLayoutParams().height = itemSize;

            holder.alphaView.getLayoutParams().width = itemSize;
            holder.alphaView.getLayoutParams().height = itemSize;

            request = Glide.with(context)
                    .load(item.path);

            // Grid mode requests an itemSize square. List mode passes default options and relies
            // on the layout params set above.
            options = new RequestOptions().override(itemSize, itemSize).centerCrop();
        }

        request
                .apply(options
                        .placeholder(R.drawable.image_placeholder))
                .into(holder.image);

        // Both branches set alpha and foreground, because a recycled view still carries the
        // previous item's selection. The root of both layouts must be a FrameLayout for the cast.
        if (items.get(position).isSelected) {
            holder.alphaView.setAlpha(0.5F);
            ((FrameLayout)view).setForeground(context.getResources().getDrawable(R.drawable.ic_done_white));
        }
        else {
            holder.alphaView.setAlpha(0.0F);
            ((FrameLayout)view).setForeground(null);
        }

        return view;
    }

    private static class ImageHolder {
        public ImageView image;
        public View alphaView;
    }

}
