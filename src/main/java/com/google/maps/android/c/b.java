package com.google.maps.android.c;

import com.google.android.gms.maps.model.LatLng;

/**
 * Spherical Mercator projection between {@link LatLng} and points in a square world of the given width.
 */
public class b {
    final double a;

    public b(double worldWidth) {
        this.a = worldWidth;
    }

    public LatLng a(com.google.maps.android.b.b point) {
        // A first coordinate of half the world width gives longitude 0; 0 and the full width give
        // -180 and 180.
        double lng = (point.a / this.a - 0.5) * 360.0;
        double lat = 90.0 - Math.toDegrees(Math.atan(Math.exp(-(0.5 - (point.b / this.a)) * 2.0 * 3.141592653589793)) * 2.0);
        return new LatLng(lat, lng);
    }

    public a_2 a(LatLng latLng) {
        double x = latLng.longitude / 360.0 + 0.5;
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        // Latitude 0 gives 0.5, and y shrinks toward 0 as latitude rises. At ±90 the log is
        // infinite.
        double y = Math.log((sin + 1.0) / (1.0 - sin)) * 0.5 / -6.283185307179586 + 0.5;
        return new a_2(x * this.a, y * this.a);
    }
}
