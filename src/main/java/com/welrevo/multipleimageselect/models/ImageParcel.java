/*
 * Parcelable photo record with a map position; fields are written and read in the same positional
 * order, with the position split into two doubles.
 */
package com.welrevo.multipleimageselect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A geotagged photo of the image map; travels in intents as "images".
 */
public class ImageParcel implements Parcelable {
    public long id;
    public String name;
    public String path;
    public boolean isSelected;
    public LatLng latLng;

    public ImageParcel(long id, String name, String path, boolean isSelected, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
        this.latLng = latLng;
    }

    protected ImageParcel(Parcel in) {
        // Arguments are evaluated left to right, so latitude is read before longitude, matching
        // writeToParcel.
        this(in.readLong(), in.readString(), in.readString(), in.readByte() != 0,
                new LatLng(in.readDouble(), in.readDouble()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        // The selection flag is one byte and reads back as true when non-zero.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        // latLng must be non-null when parcelled, since its coordinates are read directly.
        dest.writeDouble(latLng.latitude);
        dest.writeDouble(latLng.longitude);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<ImageParcel> CREATOR = new Creator<ImageParcel>() {
        @Override
        public ImageParcel createFromParcel(Parcel in) {
            return new ImageParcel(in);
        }

        @Override
        public ImageParcel[] newArray(int size) {
            return new ImageParcel[size];
        }
    };
}
