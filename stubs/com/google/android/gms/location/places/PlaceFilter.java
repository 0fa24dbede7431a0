// Stand-in for Play services' PlaceFilter: only passed as null.
package com.google.android.gms.location.places;

public final class PlaceFilter {
}
