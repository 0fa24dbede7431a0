// Stand-in for Play services' LocationServices: API, a(context) the fused location client, d the settings check (read from the framework LocationManager's providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final Api API = new Api();
    public static final SettingsApi d = new SettingsApi();

    public static FusedLocationProviderClient a(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static final class SettingsApi {
        /** checkLocationSettings: resolution is required when both gps and network are off. */
        public PendingResult<LocationSettingsResult> a(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
            // Ignores the request and gives only these two codes; Play services checks the request
            // and can report settings change unavailable.
            boolean on = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return new PendingResult<>(new LocationSettingsResult(new Status(on
                    ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED)));
        }
    }
}
