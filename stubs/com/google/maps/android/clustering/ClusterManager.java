// Stand-in for the maps utility library's ClusterManager: it groups nothing and adds no markers of its own, as the app draws one marker per photo.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {
    /** Listener types the code sets (to null only). */
    public interface b {
    }

    public interface c {
    }

    public interface d {
    }

    public interface e {
    }

    public ClusterManager(Context context, GoogleMap map) {
    }

    public void a(b listener) {
    }

    public void a(c listener) {
    }

    public void a(d listener) {
    }

    public void a(e listener) {
    }

    /** addItem */
    public void a(T item) {
    }

    /** clearItems */
    public void e() {
    }

    /** cluster */
    public void f() {
    }

    /** Camera idle. */
    @Override
    public void onCameraIdle() {
    }
}
