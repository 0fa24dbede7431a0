// Stand-in for the maps utility library's ClusterManager: keeps items, groups them by projected distance (com.google.maps.android.c.b) and shows one marker per group of two or more.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.c.a_2;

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

    /** Items closer than this in projected pixels share a group. */
    private static final double DISTANCE = 100;
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private final List<Marker> clusterMarkers = new ArrayList<>();

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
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

    /** The groups at the map's zoom. */
    private synchronized List<List<T>> groups() {
        com.google.maps.android.c.b projection = new com.google.maps.android.c.b(256 * Math.pow(2, map.a().zoom));
        List<List<T>> groups = new ArrayList<>();
        List<a_2> centres = new ArrayList<>();
        for (T item : items) {
            a_2 point = projection.a(item.getPosition());
            int found = -1;
            for (int i = 0; i < centres.size() && found < 0; i++) {
                if (Math.hypot(point.a - centres.get(i).a, point.b - centres.get(i).b) <= DISTANCE) {
                    found = i;
                }
            }
            if (found < 0) {
                centres.add(point);
                groups.add(new ArrayList<T>());
                found = groups.size() - 1;
            }
            groups.get(found).add(item);
        }
        return groups;
    }

    /** cluster: redraws the group markers. */
    public void f() {
        for (Marker marker : clusterMarkers) {
            marker.remove();
        }
        clusterMarkers.clear();
        for (List<T> group : groups()) {
            if (group.size() < 2) {
                continue;
            }
            double lat = 0, lng = 0;
            for (T item : group) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            clusterMarkers.add(map.a(new MarkerOptions()
                    .a(new LatLng(lat / group.size(), lng / group.size()))
                    .a(String.valueOf(group.size()))));
        }
    }

    /** Camera idle: regroups at the new zoom. */
    @Override
    public void a() {
        f();
    }
}
