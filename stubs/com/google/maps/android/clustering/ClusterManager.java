// Stand-in for the maps utility library's ClusterManager: keeps the items; it adds no markers of its own, as the app draws one marker per photo.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.b {
    /** Listener types the code sets (to null only). */
    public interface b {
    }

    public interface c {
    }

    public interface d {
    }

    public interface e {
    }

    private final List<T> items = new ArrayList<>();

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
    public synchronized void a(T item) {
        items.add(item);
    }

    /** clearItems */
    public synchronized void e() {
        items.clear();
    }

    /** cluster: the app draws one marker per photo itself, so no group markers are added over them. */
    public void f() {
    }

    /** Camera idle. */
    @Override
    public void a() {
        f();
    }
}
