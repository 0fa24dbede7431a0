// Stand-in for the maps utility library's projected point: the point com.google.maps.android.c.b gives for a LatLng.
package com.google.maps.android.c;

public class a_2 extends com.google.maps.android.b.b {
    public a_2(double x, double y) {
        super(x, y);
    }
}
