/*
 * Mutable photo record that crosses intents as a Parcelable; the parcel constructor and
 * writeToParcel must list fields in the same order, since a Parcel is read positionally.
 */
package com.welrevo.multipleimageselect.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo in the grids; travels in intents as "images".
 */
public class ImageItem implements Parcelable {
    public long id;
    public String name;
    public String path;
    public boolean isSelected;
    public int width;
    public int height;

    public ImageItem(long id, String name, String path, boolean isSelected) {
        // Leaves width and height at 0.
        this(id, name, path, isSelected, 0, 0);
    }

    public ImageItem(long id, String name, String path, boolean isSelected, int width, int height) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
        this.width = width;
        this.height = height;
    }

    protected ImageItem(Parcel in) {
        // Java evaluates these arguments left to right, so the reads follow writeToParcel's order:
        // id, name, path, flag byte, width, height.
        this(in.readLong(), in.readString(), in.readString(), in.readByte() != 0, in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        // The flag travels as one byte, 1 or 0, and reads back as true when non-zero.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
