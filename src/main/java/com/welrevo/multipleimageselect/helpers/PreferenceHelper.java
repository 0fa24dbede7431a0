/*
 * Opens the app's single private SharedPreferences file by name. getEditor returns a fresh editor
 * on each call, whose changes take effect only once the caller applies or commits them.
 */
package com.welrevo.multipleimageselect.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: tutorial flags, the notification switch, the last announced photo.
 */
public class PreferenceHelper {
    private static final String NAME = "gallery_preferences";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }
}
