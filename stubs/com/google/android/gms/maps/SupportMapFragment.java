// Stand-in for the maps library's SupportMapFragment: a support Fragment showing a plain map view of its GoogleMap (markers projected with SphericalMercatorProjection, drag to pan, tap on a marker).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.projection.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /** getMapAsync: the callback gets the map on the main looper. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext(), map);
        map.view = view;
        return view;
    }

    static final class MapView extends View {
        private static final int DOT = 12;
        private static final int BUTTON = 48;
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private float downX, downY, lastX, lastY;
        private boolean dragging;
        private Marker infoMarker;
        private View infoView;

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private SphericalMercatorProjection projection() {
            return new SphericalMercatorProjection(256 * Math.pow(2, map.camera.zoom));
        }

        /** Screen position of a point: the camera target sits at the view's centre. */
        private float[] toScreen(LatLng latLng) {
            SphericalMercatorProjection projection = projection();
            Point point = projection.toPoint(latLng);
            Point center = projection.toPoint(map.camera.target);
            return new float[]{(float) (point.x - center.x + getWidth() / 2.0),
                    (float) (point.y - center.y + getHeight() / 2.0)};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(232, 236, 220));
            // Tile grid, so a pan shows.
            float[] origin = toScreen(new LatLng(0, 0));
            paint.setColor(Color.rgb(210, 214, 200));
            for (float x = origin[0] % 256 - 256; x < getWidth(); x += 256) {
                canvas.drawLine(x, 0, x, getHeight(), paint);
            }
            for (float y = origin[1] % 256 - 256; y < getHeight(); y += 256) {
                canvas.drawLine(0, y, getWidth(), y, paint);
            }
            for (Marker marker : map.markers) {
                float[] p = toScreen(marker.getPosition());
                Bitmap icon = marker.icon();
                if (icon != null) {
                    canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), null);
                } else {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(p[0], p[1], DOT + 2, paint);
                    paint.setColor(Color.RED);
                    canvas.drawCircle(p[0], p[1], DOT, paint);
                }
            }
            if (infoMarker != map.infoWindowMarker) {
                infoMarker = map.infoWindowMarker;
                infoView = infoMarker == null ? null : infoWindow(infoMarker);
            }
            if (infoView != null) {
                float[] p = toScreen(infoMarker.getPosition());
                Bitmap icon = infoMarker.icon();
                canvas.save();
                canvas.translate(p[0] - infoView.getWidth() / 2f,
                        p[1] - (icon != null ? icon.getHeight() : DOT) - infoView.getHeight());
                paint.setColor(Color.WHITE);
                canvas.drawRect(0, 0, infoView.getWidth(), infoView.getHeight(), paint);
                infoView.draw(canvas);
                canvas.restore();
            }
            // The my-location layer draws just this button, with no dot at the device's position
            // as the maps library shows.
            if (buttonShown()) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(getWidth() - 16 - BUTTON, 16, getWidth() - 16, 16 + BUTTON, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(getWidth() - 16 - BUTTON / 2f, 16 + BUTTON / 2f, BUTTON / 5f, paint);
            }
        }

        /** The adapter's window, else its contents. */
        private View infoWindow(Marker marker) {
            View view = map.infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = map.infoWindowAdapter.getInfoContents(marker);
            }
            view.measure(0, 0);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            return view;
        }

        private boolean buttonShown() {
            return map.myLocationEnabled && map.uiSettings.myLocationButton;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            // Only one-finger drag and tap are handled: no pinch or double-tap zoom, rotation or
            // tilt, all of which the maps library enables by default.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = x;
                    downY = lastY = y;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (dragging || Math.hypot(x - downX, y - downY) > touchSlop) {
                        dragging = true;
                        pan(x - lastX, y - lastY);
                        lastX = x;
                        lastY = y;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        pan(x - lastX, y - lastY);
                        map.idle();
                    } else {
                        tap(x, y);
                    }
                    return true;
                default:
                    return true;
            }
        }

        /** Moves the camera so the map follows the finger. */
        private void pan(float dx, float dy) {
            SphericalMercatorProjection projection = projection();
            Point center = projection.toPoint(map.camera.target);
            double world = 256 * Math.pow(2, map.camera.zoom);
            double y = Math.max(1, Math.min(world - 1, center.y - dy));
            LatLng target = projection.toLatLng(new com.google.maps.android.geometry.Point(center.x - dx, y));
            map.camera = new com.google.android.gms.maps.model.CameraPosition(target, map.camera.zoom);
            invalidate();
        }

        private void tap(float x, float y) {
            if (buttonShown() && x >= getWidth() - 16 - BUTTON && x <= getWidth() - 16
                    && y >= 16 && y <= 16 + BUTTON) {
                if (!map.myLocationButtonListener.onMyLocationButtonClick()) {
                    // Jumps without animation to the last known fix at the current zoom, where the
                    // maps library animates the camera to the device's location.
                    Location location = LocationServices.a(getContext()).g().getResult();
                    if (location != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                                location.getLongitude()), map.camera.zoom));
                    }
                }
                return;
            }
            Marker hit = null;
            for (Marker marker : map.markers) {
                float[] p = toScreen(marker.getPosition());
                Bitmap icon = marker.icon();
                float half = icon != null ? Math.max(DOT * 2, icon.getWidth() / 2f) : DOT * 2;
                float top = icon != null ? p[1] - icon.getHeight() : p[1] - DOT * 2;
                if (Math.abs(x - p[0]) <= half && y >= top - DOT && y <= p[1] + DOT * 2) {
                    hit = marker;
                }
            }
            if (hit == null) {
                map.infoWindowMarker = null;
            } else if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(hit)) {
                // Opens the info window but leaves the camera in place, while the maps library's
                // default also moves the camera to the marker.
                map.infoWindowMarker = hit;
            }
            invalidate();
        }
    }
}
