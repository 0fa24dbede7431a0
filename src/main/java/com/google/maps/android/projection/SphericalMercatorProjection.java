/*
 * Converts between latitude/longitude and planar coordinates in a square of side mWorldWidth,
 * using the spherical Mercator formulas. x grows eastward from longitude -180 and y grows
 * southward, so toLatLng undoes toPoint for any latitude short of the poles.
 */
package com.google.maps.android.projection;

import com.google.android.gms.maps.model.LatLng;

/**
 * Spherical Mercator projection between {@link LatLng} and points in a square world of the given width.
 */
public class SphericalMercatorProjection {
    final double mWorldWidth;

    public SphericalMercatorProjection(double worldWidth) {
        this.mWorldWidth = worldWidth;
    }

    public LatLng toLatLng(com.google.maps.android.geometry.Point point) {
        // A first coordinate of half the world width gives longitude 0; 0 and the full width give
        // -180 and 180.
        double lng = (point.x / this.mWorldWidth - 0.5) * 360.0;
        // Inverse of y in toPoint: y at half the width gives exp(0) = 1 and atan(1) = 45°, doubled
        // to 90, so latitude 0; y = 0 gives about 85.05.
        double lat = 90.0 - Math.toDegrees(Math.atan(Math.exp(-(0.5 - (point.y / this.mWorldWidth)) * 2.0 * Math.PI)) * 2.0);
        return new LatLng(lat, lng);
    }

    public Point toPoint(LatLng latLng) {
        // A fraction of the world width: longitude 0 gives 0.5, and 90 gives 0.75.
        double x = latLng.longitude / 360.0 + 0.5;
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        // Latitude 0 gives 0.5, and y shrinks toward 0 as latitude rises. At ±90 the log is
        // infinite.
        double y = Math.log((sin + 1.0) / (1.0 - sin)) * 0.5 / -(2.0 * Math.PI) + 0.5;
        return new Point(x * this.mWorldWidth, y * this.mWorldWidth);
    }
}
