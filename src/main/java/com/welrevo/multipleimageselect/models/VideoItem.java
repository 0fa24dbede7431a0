/*
 * Parcelable video record; like ImageItem but without a pixel size, its parcel layout is id, name,
 * path, then one flag byte.
 */
package com.welrevo.multipleimageselect.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video in the grids; travels in intents as "videos".
 */
public class VideoItem implements Parcelable {
    public long id;
    public String name;
    public String path;
    public boolean isSelected;

    public VideoItem(long id, String name, String path, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
    }

    protected VideoItem(Parcel in) {
        // Argument order fixes read order, which must match writeToParcel; a new field has to go
        // in the same place in both.
        this(in.readLong(), in.readString(), in.readString(), in.readByte() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        // 1 for selected and 0 otherwise; any non-zero byte reads back as true.
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
