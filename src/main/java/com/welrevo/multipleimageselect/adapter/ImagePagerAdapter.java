/*
 * Supplies full-screen image pages to a ViewPager. Each page inflates an image view, attaches a
 * pan-and-zoom touch listener, and loads the image path with Glide, showing a 10% thumbnail first.
 * Taps on a page go to the shared VideoMenuListener with that page's position. Pages are added to
 * and removed from the pager container directly, and getItemPosition returns POSITION_NONE, so
 * every page is rebuilt after notifyDataSetChanged.
 */
package com.welrevo.multipleimageselect.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.listeners.VideoMenuListener;
import com.welrevo.multipleimageselect.models.ImageItem;
import com.welrevo.multipleimageselect.helpers.touch.PanZoomTouchListener;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private ArrayList<ImageItem> images;
    private LayoutInflater inflater;
    private Activity activity;
    private VideoMenuListener clickListener;

    public ImagePagerAdapter(Activity activity, ArrayList<ImageItem> images, VideoMenuListener clickListener) {
        this.activity = activity;
        this.images = images;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and re-instantiate all current pages on
        // notifyDataSetChanged, so a removed or reordered image never leaves a page showing the
        // old content.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_imageview, container, false);

        ImageView imageView = view.findViewById(R.id.imageView);

        PanZoomTouchListener panZoomTouchListener = new PanZoomTouchListener(activity);
        imageView.setOnTouchListener(panZoomTouchListener);
        // The touch listener's callback ignores its own index and reports the captured page
        // position, as the plain click listener below does.
        panZoomTouchListener.setItemClickListener(new VideoMenuListener() {
            @Override
            public void onItemClick(int index) {
                clickListener.onItemClick(position);
            }
        });
        Glide.with(activity).load(images.get(position).path)
                 .thumbnail(0.1f).apply(new RequestOptions().placeholder(R.drawable.image_placeholder))
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(position);
            }
        });
        ((ViewPager) container).addView(view);

        return view;
    }

    /**
     * The cast requires item_imageview to have a RelativeLayout root; with any other root type,
     * destroyItem and isViewFromObject throw ClassCastException.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }
}
