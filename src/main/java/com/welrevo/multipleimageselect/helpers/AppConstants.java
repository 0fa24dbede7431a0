/*
 * Holds shared mutable statics: the selection limit and folder paths built once, when the class
 * loads, from the external storage root.
 */
package com.welrevo.multipleimageselect.helpers;

import android.os.Environment;

/**
 * The selection limit and the app's folders, all under one folder in external storage.
 */
public class AppConstants {
    // Most items a grid lets the user select; GalMainActivity sets it from the "limit" extra.
    public static int selectionLimit = 10;

    /**
     * Every path below is derived from this at class load, so all of them share one parent folder.
     */
    private static String appFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyGallery";
    // Trashed photos and videos, with a .nomedia file so media scanners skip them.
    public static String trashPath = appFolder + "/.trash";
    public static String zipFolder = appFolder + "/Zips";
    // Photos saved by the editor; the home screen's edited-photos entry lists them.
    public static String galleryDir = appFolder + "/Edited";
    // Where restored files go when the trash has no row for them.
    public static String restoreFolder = appFolder + "/Restored";
}
