// Stand-in for Play services' LocationRequest: a() creates, a(int) priority, a(long) interval, b(long) fastest interval; nothing here reads them.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static LocationRequest a() {
        return new LocationRequest();
    }

    public LocationRequest a(int priority) {
        return this;
    }

    public LocationRequest a(long interval) {
        return this;
    }

    public LocationRequest b(long fastestInterval) {
        return this;
    }
}
