// Stand-in for Play services' GeoDataClient: made by Places.b, no call is made on it.
package com.google.android.gms.location.places;

public final class GeoDataClient {
}
