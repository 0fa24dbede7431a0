// Stand-in for Play services' LocationSettingsResult: w_() is its status.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult {
    private final Status status;

    LocationSettingsResult(Status status) {
        this.status = status;
    }

    public Status w_() {
        return status;
    }
}
