// Stand-in for the maps library's UiSettings: setMyLocationButtonEnabled turns the my-location button on or off.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap map;
    boolean myLocationButton = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
        map.invalidate();
    }
}
