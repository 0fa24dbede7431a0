/*
 * Supplies one video page per item to a ViewPager. Each page holds a video player widget set up
 * with the item's path and name, and a tap on a page goes to the VideoMenuListener with that
 * page's position. getItemPosition returns POSITION_NONE, so all pages are rebuilt on
 * notifyDataSetChanged, and pages are added to and removed from the container directly.
 */
package com.welrevo.multipleimageselect.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.listeners.VideoMenuListener;
import com.welrevo.multipleimageselect.models.VideoItem;

import hb.xvideoplayer.MxVideoPlayerWidget;

import java.util.ArrayList;

public class VideoPagerAdapter extends PagerAdapter {

    private ArrayList<VideoItem> videos;
    private LayoutInflater inflater;
    private Activity activity;
    private VideoMenuListener clickListener;

    public VideoPagerAdapter(Activity activity, ArrayList<VideoItem> videos, VideoMenuListener clickListener) {
        this.activity = activity;
        this.videos = videos;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_video_view, container, false);
        MxVideoPlayerWidget mxVideoPlayerWidget = view.findViewById(R.id.mpw_video_player);
        String videoName = videos.get(position).name;
        // A null name becomes an empty string, so the player widget always gets a non-null title.
        if (videoName == null) videoName = "";
        mxVideoPlayerWidget.setUp(videos.get(position).path, 0, videoName);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(position);
            }
        });
        ((ViewPager) container).addView(view);

        return view;
    }

    /**
     * item_video_view must have a RelativeLayout root, or the casts here and in isViewFromObject
     * throw ClassCastException.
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
