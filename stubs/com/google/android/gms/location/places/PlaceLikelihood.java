// Stand-in for Play services' PlaceLikelihood: a() is its Place (name b(), address a(), position c(), phone d()).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds no likelihood value, unlike Play services' PlaceLikelihood, which has getLikelihood.
 */
public final class PlaceLikelihood {
    private final Place place;

    PlaceLikelihood(Place place) {
        this.place = place;
    }

    public Place a() {
        return place;
    }

    public static final class Place {
        private final String name, address, phone;
        private final LatLng latLng;

        Place(String name, String address, String phone, LatLng latLng) {
            this.name = name;
            this.address = address;
            this.phone = phone;
            this.latLng = latLng;
        }

        public String a() {
            return address;
        }

        public String b() {
            return name;
        }

        public LatLng c() {
            return latLng;
        }

        public String d() {
            return phone;
        }
    }
}
