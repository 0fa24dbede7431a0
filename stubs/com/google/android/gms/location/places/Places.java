// Stand-in for Play services' Places: a(context) the place detection client, b(context) the geo data client.
package com.google.android.gms.location.places;

import android.content.Context;

public final class Places {
    public static PlaceDetectionClient a(Context context) {
        return new PlaceDetectionClient(context);
    }

    public static GeoDataClient b(Context context) {
        return new GeoDataClient();
    }
}
