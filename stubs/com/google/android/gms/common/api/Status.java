// Stand-in for Play services' Status: e() is the status code; a(activity, requestCode) is startResolutionForResult, which opens the location settings screen.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public final class Status {
    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int e() {
        return code;
    }

    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Opens settings for any code; Play services needs a resolution.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
