// Stand-in for the maps library's GoogleMap: keeps the camera, markers, my-location flag, UI settings and listeners that SupportMapFragment's view draws and calls.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    /** Camera-idle listener. */
    public interface b {
        void a();
    }

    public interface OnMyLocationButtonClickListener {
        boolean a();
    }

    public interface OnMarkerClickListener {
        boolean c(Marker marker);
    }

    public interface InfoWindowAdapter {
        View a(Marker marker);

        View b(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    final UiSettings uiSettings = new UiSettings(this);
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    boolean myLocationEnabled;
    b cameraIdleListener;
    OnMyLocationButtonClickListener myLocationButtonListener;
    OnMarkerClickListener markerClickListener;
    InfoWindowAdapter infoWindowAdapter;
    Marker infoWindowMarker;
    View view;

    /** The camera position. */
    public CameraPosition a() {
        return camera;
    }

    /** Moves the camera, then calls the camera-idle listener. */
    public void a(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom);
        idle();
    }

    public Marker a(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    /** Removes every marker. */
    public void b() {
        markers.clear();
        infoWindowMarker = null;
        invalidate();
    }

    public UiSettings c() {
        return uiSettings;
    }

    /** Turns the my-location layer on or off. */
    public void a(boolean enabled) {
        myLocationEnabled = enabled;
        invalidate();
    }

    public void a(b listener) {
        cameraIdleListener = listener;
    }

    public void a(OnMyLocationButtonClickListener listener) {
        myLocationButtonListener = listener;
    }

    public void a(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void a(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    void idle() {
        invalidate();
        if (cameraIdleListener != null) {
            cameraIdleListener.a();
        }
    }

    void invalidate() {
        if (view != null) {
            view.postInvalidate();
        }
    }
}
