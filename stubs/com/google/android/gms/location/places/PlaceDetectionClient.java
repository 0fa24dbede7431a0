// Stand-in for Play services' PlaceDetectionClient: a(filter) is getCurrentPlace, the framework Geocoder's addresses at the last location.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PlaceDetectionClient {
    private final Context context;

    PlaceDetectionClient(Context context) {
        this.context = context;
    }

    public Task<PlaceLikelihoodBufferResponse> a(PlaceFilter filter) {
        Location location = LocationServices.a(context).g().getResult();
        if (location == null) {
            return new Task<>(null, new IllegalStateException("No last location"));
        }
        List<PlaceLikelihood> places = new ArrayList<>();
        try {
            // Geocodes on the caller's thread, blocking, ignores the filter and keeps at most five
            // addresses; Play services answers asynchronously with ranked nearby places.
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 5);
            for (Address address : found == null ? new ArrayList<Address>() : found) {
                String line = address.getAddressLine(0);
                String name = address.getFeatureName() != null ? address.getFeatureName() : line;
                LatLng latLng = address.hasLatitude() && address.hasLongitude()
                        ? new LatLng(address.getLatitude(), address.getLongitude())
                        : new LatLng(location.getLatitude(), location.getLongitude());
                places.add(new PlaceLikelihood(new PlaceLikelihood.Place(name, line, address.getPhone(), latLng)));
            }
        } catch (IOException e) {
            return new Task<>(null, e);
        }
        return new Task<>(new PlaceLikelihoodBufferResponse(places), null);
    }
}
