// Stand-in for the maps utility library's point: a (x) and b (y) in the projection's world.
package com.google.maps.android.b;

public class b {
    public final double a;
    public final double b;

    public b(double a, double b) {
        this.a = a;
        this.b = b;
    }
}
