/*
 * Formats timestamps for display and lists the device's images from the media store as ImageItem
 * objects.
 */
package com.welrevo.multipleimageselect.helpers;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.welrevo.multipleimageselect.models.ImageItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static String formatDate(long time) {
        // A new formatter on each call; time is in milliseconds since the epoch and comes out as a
        // two-digit day, short month name, year and 12-hour clock with AM/PM in the default
        // locale.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Every image of the media store whose file exists, newest first.
     */
    public static ArrayList<ImageItem> getAllImages(Context context) {
        ArrayList<ImageItem> images = new ArrayList<>();
        // Indexes 0 to 4 below follow this order: id, name, path, width, height.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor == null) return images;
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(2);
                // Rows whose file no longer exists on disk are left out.
                if (path != null && new File(path).exists()) {
                    images.add(new ImageItem(cursor.getLong(0), cursor.getString(1), path, false,
                            cursor.getInt(3), cursor.getInt(4)));
                }
            }
        } finally {
            // Runs even if reading a row throws, so the cursor is always closed.
            cursor.close();
        }
        return images;
    }
}
