/*
 * Lets the user choose a point on a map and write it, with a typed event name, into the EXIF GPS
 * and user-comment tags of images picked on an album screen. When the camera stops moving, its
 * target is written into the latitude and longitude text views. Saving parses those texts back
 * into the coordinates that are stored. Location permission, provider checks, a settings request
 * and camera centering call one another around the shared googleMap, permissionGranted and
 * lastLocation fields. Likely places fill four parallel arrays that the picker dialog reads by
 * item position.
 */
package com.welrevo.multipleimageselect.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.PlaceFilter;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBufferResponse;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.GalMainActivity;
import com.welrevo.multipleimageselect.adapter.LibraryImageAdapter;
import com.welrevo.multipleimageselect.imageeditor.base.BaseActivity;
import com.welrevo.multipleimageselect.models.ImageItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An activity that displays a map showing the place at the device's current location.
 */
public class ImageAddGeoTagMapsActivity extends BaseActivity implements OnMapReadyCallback {

    private GeoDataClient geoDataClient;
    /**
     * Both clients are set by initPlaceClients during onCreate, before getMapAsync, so they exist
     * by the time any map callback can use them.
     */
    private PlaceDetectionClient placeDetectionClient;
    private com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient;

    /**
     * Stays null until onMapReady, which is why the map-dependent methods check it first.
     */
    private GoogleMap googleMap;
    /**
     * Built on the first call to requestLocationSettings and reused afterwards; onDestroy
     * disconnects it.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Hold the camera target as decimal text; saving parses them with Double.parseDouble, so they
     * must contain numbers by then.
     */
    private TextView latitudeTextView, longitudeTextView;
    private TextView backTextView;
    private TextView saveTextView;
    private TextView geoTagMsgTextView;
    /**
     * Built once in onCreate; showEventNameDialog sets its view and buttons once and creates a new
     * dialog from it on each call.
     */
    private android.support.v7.app.AlertDialog.Builder dialogBuilder;
    private android.support.v7.app.AlertDialog dialog;
    /**
     * Set from location results, cleared when permission is missing, and saved and restored with
     * the instance state.
     */
    private Location lastLocation;

    /**
     * Fallback camera target and marker position, used when no last location exists, the request
     * fails, or permission is missing.
     */
    private final LatLng defaultLocation = new LatLng(16.623104670727283, 74.41980957984923);

    /**
     * Gates every location call; set only after a fine-location grant is seen, and reset at the
     * start of each permission result.
     */
    private boolean permissionGranted;

    /**
     * Parallel arrays of equal length, filled by pickCurrentPlace; index i in each array describes
     * the same place, and the picker dialog's item index selects it.
     */
    private String[] placeNames;
    private String[] placeAddresses;
    private String[] placePhones;
    private LatLng[] placeLatLngs;
    private GridView gridView;
    /**
     * The same list object is handed to the grid adapter, so it is changed in place (clear,
     * addAll) rather than replaced.
     */
    private ArrayList<ImageItem> selectedImages;
    private LibraryImageAdapter imageAdapter;

    /**
     * Reports whether a GPS provider exists on the device at all, enabled or not; a missing
     * service or provider list counts as false.
     */
    private boolean isGpsAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }

        List<String> locationProviders = manager.getAllProviders();
        if (locationProviders == null) {
            return false;
        }

        return locationProviders.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * A 1080-pixel-wide portrait screen gives 3 columns of 360 pixels; a 1920-pixel landscape
     * width gives 5 columns of 384. gridView must already be set, and the item size is skipped
     * while there is no adapter.
     */
    private void updateGridColumns(int orientation) {
        //set list columns according to device width
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (imageAdapter != null) {
            int width = 0;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = metrics.widthPixels / 3;
            } else {
                width = metrics.widthPixels / 5;
            }
            imageAdapter.setItemSize(width);
        }

        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }

    /**
     * Works only while permissionGranted is true and at least one of the fine or coarse
     * permissions is held. The three listeners each move googleMap's camera, so this relies on the
     * map having been assigned.
     */
    @SuppressLint("MissingPermission")
    private void centerOnLastLocation() {

        try {

            if (permissionGranted) {

                if (android.support.v4.app.ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.app.ActivityCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    //permission not granted
                    return;
                }

                com.google.android.gms.tasks.Task<Location> locationResult = fusedLocationClient.g();

                // A successful result can still carry a null location, for example when no fix is
                // known; the camera then goes to defaultLocation at DEFAULT_ZOOM.
                locationResult.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            lastLocation = location;
                            if (lastLocation == null)
                                return;
                            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), DEFAULT_ZOOM));
                        } else {
                            Log.d("ImageGeoTagMapsActivity", "Current location is null. Using defaults.");

                            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(defaultLocation, DEFAULT_ZOOM));
                        }
                    }
                }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                }).addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<Location>() {
                    // Registered with the activity, so this listener is scoped to its lifecycle.
                    // It runs after success as well, moving the camera to the same location. On
                    // failure it logs and falls back to defaultLocation.
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Location> task) {
                        if (task.isSuccessful()) {
                            lastLocation = task.getResult();
                            if (lastLocation == null)
                                return;
                            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), DEFAULT_ZOOM));
                        } else {
                            Log.d("ImageGeoTagMapsActivity", "Current location is null. Using defaults.");
                            Log.e("ImageGeoTagMapsActivity", "Exception: %s", task.getException());
                            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(defaultLocation, DEFAULT_ZOOM));
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * With permission, turns on the my-location dot and button. Without it, turns the layer off,
     * forgets lastLocation and asks for permission.
     */
    private void enableMyLocationLayer() {

        if (googleMap == null) {
            return;
        }

        try {

            if (permissionGranted) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                // Returning false leaves the map's own centering behavior in place; the provider
                // check runs first and may open the settings request.
                googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        ImageAddGeoTagMapsActivity.this.checkLocationProvidersAndLocate(ImageAddGeoTagMapsActivity.this);
                        return false;
                    }
                });
            } else {
                googleMap.setMyLocationEnabled(false);
                lastLocation = null;
                requestLocationPermission();
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Checks fine location only. When it is already granted, the flag is set before
     * enableMyLocationLayer runs, so that call takes its enabled branch instead of asking again.
     * Otherwise the answer arrives in onRequestPermissionsResult under
     * PERMISSION_FINE_LOCATION_REQUEST_CODE.
     */
    private void requestLocationPermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
            checkLocationProvidersAndLocate(this);
            enableMyLocationLayer();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    PERMISSION_FINE_LOCATION_REQUEST_CODE);
        }
    }

    /**
     * With permission, fetches likely places and shows up to M_MAX_ENTRIES of them in a picker.
     * Without permission, drops a default marker and asks for permission; each such call adds
     * another marker.
     */
    private void pickCurrentPlace() {

        if (googleMap == null) {
            return;
        }

        if (permissionGranted) {

            @SuppressLint("MissingPermission")
            com.google.android.gms.tasks.Task<PlaceLikelihoodBufferResponse> placeResult =
                    placeDetectionClient.a((PlaceFilter) null);
            placeResult.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<PlaceLikelihoodBufferResponse>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<PlaceLikelihoodBufferResponse> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        PlaceLikelihoodBufferResponse likelyPlaces = task.getResult();

                        int count;
                        // count is the smaller of likelyPlaces.a() and M_MAX_ENTRIES: 8 gives 5,
                        // and 3 gives 3.
                        if (likelyPlaces.a() < M_MAX_ENTRIES) {
                            count = likelyPlaces.a();
                        } else {
                            count = M_MAX_ENTRIES;
                        }

                        int i = 0;
                        placeNames = new String[count];
                        placeAddresses = new String[count];
                        placePhones = new String[count];
                        placeLatLngs = new LatLng[count];

                        for (PlaceLikelihood placeLikelihood : likelyPlaces) {
                            placeNames[i] = (String) placeLikelihood.a().b();
                            placeAddresses[i] = (String) placeLikelihood.a().a();
                            placePhones[i] = (String) placeLikelihood.a().d();
                            placeLatLngs[i] = placeLikelihood.a().c();

                            i++;
                            // Stops once i reaches count, so the arrays sized to count are never
                            // overrun when more results follow.
                            if (i > (count - 1)) {
                                break;
                            }
                        }
                        likelyPlaces.b();
                        // Called only after all four arrays are filled, since the dialog reads
                        // them by index. A count of 0 opens a dialog with no items.
                        showPlacePicker();
                    } else {
                        Log.e("ImageGeoTagMapsActivity", "Exception: %s", task.getException());
                    }
                }
            });
        } else {
            Log.i("ImageGeoTagMapsActivity", "The user did not grant location permission.");
            googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                    .title("default_info_title")
                    .position(defaultLocation)
                    .snippet("default_info_snippet"));
            requestLocationPermission();
        }
    }

    /**
     * Shows placeNames as a list. The chosen index picks a position and an address, with the phone
     * appended on a new line when present. The camera move ends in onCameraIdle, which rewrites
     * the coordinate text views, so picking a place also sets the coordinates that will be saved.
     */
    private void showPlacePicker() {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LatLng markerLatLng = placeLatLngs[which];
                String markerSnippet = placeAddresses[which];
                if (placePhones[which] != null) {
                    markerSnippet = markerSnippet + "\n" + placePhones[which];
                }

                googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .title(placeNames[which])
                        .position(markerLatLng)
                        .snippet(markerSnippet));

                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(markerLatLng,
                        DEFAULT_ZOOM));
            }
        };

        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(M_DIALOG_TITLE)
                .setItems(placeNames, listener)
                .show();

    }

    /**
     * Builds and connects the API client only once, then submits a location settings request built
     * from a LocationRequest. The result callback handles only a status code of 6, for which the
     * existing comment below applies.
     */
    private void requestLocationSettings() {
        // Create a GoogleApiClient instance
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .a(LocationServices.API)
                    .a(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void a(int i) {
                            //location services suspended. reconnect
                            googleApiClient.b();
                        }

                        @Override
                        public void a(Bundle bundle) {
                            centerOnLastLocation();
                        }
                    })
                    .a((GoogleApiClient.OnConnectionFailedListener) right -> {
                        //error resolution errors
                        Log.d("Location error", "Location error " + right.c());
                    })
                    .b();
            googleApiClient.b();
        }

        LocationRequest locationRequest = LocationRequest.a();
        locationRequest.a(100);
        locationRequest.a(30000L);
        locationRequest.b(5000L);

        com.google.android.gms.location.LocationSettingsRequest.Builder builder =
                new com.google.android.gms.location.LocationSettingsRequest.Builder().a(locationRequest);
        builder.a(true);
        LocationServices.d.a(googleApiClient, builder.a()).a(new ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {
            @Override
            public void a(com.google.android.gms.location.LocationSettingsResult result) {
                // Any other status code falls through the switch with no action.
                final Status status = result.w_();
                switch (status.e()) {
                    // resolution required
                    case 6:
                        try {
                            status.a(ImageAddGeoTagMapsActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                        break;
                }
            }
        });
    }

    /**
     * Turns decimal degrees into the rational degree/minute/second text that EXIF GPS tags take;
     * the hemisphere is returned separately as a reference letter.
     */
    public static class GpsCoordinateFormat {

        /**
         * One static builder is shared by all calls, which is why toDmsString is synchronized:
         * concurrent calls would otherwise interleave their appends.
         */
        private static StringBuilder builder = new StringBuilder(20);

        /**
         * Zero and positive values give "N"; only negative values give "S".
         */
        public static String getLatitudeRef(double latitude) {
            return latitude < 0.0d ? "S" : "N";
        }

        public static String getLongitudeRef(double longitude) {
            return longitude < 0.0d ? "W" : "E";
        }

        public static final synchronized String toDmsString(double coordinate) {
            // The sign is dropped here, and the hemisphere is carried by the separate ref tag.
            double coordinateAbs = Math.abs(coordinate);

            // degrees = whole number portion
            int degrees = (int) coordinateAbs;

            // minutes = 60 times the fractional portion of the coordinate ...
            double minutesNotTruncated = (60.0 * coordinateAbs) - (60.0 * degrees);

            // ... which we then truncate
            int minutes = (int) minutesNotTruncated;

            // seconds = 60 times the fractional portion of the minutes figure
            double secondsNotTruncated = (60.0 * minutesNotTruncated) - (60.0 * minutes);

            builder.setLength(0); // reset/clear
            // Seconds are truncated to thousandths. For 12.5625: degrees 12, minutes 33.75
            // truncated to 33, seconds 45.0, giving "12/1,33/1,45000/1000,". The trailing comma is
            // part of the output.
            builder.append(degrees).append("/1,").append(minutes).append("/1,").append((int) (secondsNotTruncated * 1000)).append("/1000,");

            return (builder.toString());
        }
    }

    /**
     * Returns 0 on success and 1 if either opening or saving fails, so callers can add the results
     * to count failures. The five attributes are only set in memory until saveAttributes writes
     * them all at once.
     */
    public int setGeoTag(String filename, LatLng location, String event) {
        Log.e("setGeoTag-path ", filename);
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filename);
        } catch (IOException e) {
            Log.e("setGeoTag1", e.getMessage());
            e.printStackTrace();
            return 1;
        }

        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, GpsCoordinateFormat.toDmsString(location.latitude));
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, GpsCoordinateFormat.getLatitudeRef(location.latitude));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, GpsCoordinateFormat.toDmsString(location.longitude));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, GpsCoordinateFormat.getLongitudeRef(location.longitude));
        // The event name typed in the dialog is stored as the EXIF user comment.
        exif.setAttribute(ExifInterface.TAG_USER_COMMENT, event);
        try {
            exif.saveAttributes();
        } catch (IOException e) {
            Log.e("setGeoTag2", e.getMessage());
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Assigned first so that enableMyLocationLayer and centerOnLastLocation, called below,
        // pass their map checks.
        this.googleMap = googleMap;
        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The camera target, not the user's location, is what ends up in the text views
                // and is later written to the images.
                latitudeTextView.setText(googleMap.getCameraPosition().target.latitude + "");
                longitudeTextView.setText(googleMap.getCameraPosition().target.longitude + "");
            }
        });

        enableMyLocationLayer();
        centerOnLastLocation();

        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                // Returning null keeps the default window frame and makes the map use
                // getInfoContents for the body.
                return null;
            }

            @Override
            public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
                // Inflated for each marker shown; the snippet view carries the address and the
                // optional phone line.
                View v = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
                TextView titleTextView = v.findViewById(R.id.title);
                TextView snippetTextView = v.findViewById(R.id.snippet);
                titleTextView.setText(marker.getTitle());
                snippetTextView.setText(marker.getSnippet());
                return v;
            }
        });
    }

    /**
     * Returns false when the device has no GPS provider at all. In that case it neither requests
     * settings nor centers the map, even if a network provider exists. Returns false after
     * starting the settings request when neither GPS nor network is enabled. Otherwise it centers
     * the map and returns true.
     */
    public boolean checkLocationProvidersAndLocate(Context context) {

        if (!isGpsAvailable(context)) {
            return false;
        }

        LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!(gpsEnabled || networkEnabled)) {
            //no settings enabled
            requestLocationSettings();
            return false;
        }
        centerOnLastLocation();
        return true;
    }

    /**
     * Called in onCreate before the map is requested, so the fused client exists before
     * centerOnLastLocation can run.
     */
    void initPlaceClients() {
        geoDataClient = com.google.android.gms.location.places.Places.b(this);
        placeDetectionClient = com.google.android.gms.location.places.Places.a(this);
        fusedLocationClient = LocationServices.a(this);
    }

    /**
     * Inflated once and reused, so the event name field keeps its state between dialogs.
     */
    private View dialogView = null;

    void showEventNameDialog(){
        // The view and both buttons are set on the shared builder only on the first call; later
        // calls reuse them through create().
        if(dialogView==null){
            dialogView = getLayoutInflater().inflate(R.layout.custom_dialog_event_name, null);
            EditText eventNameInput = dialogView.findViewById(R.id.edittext_event_name);
            dialogBuilder.setView(dialogView);

            dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String event = eventNameInput.getText().toString();
                    if (!event.isEmpty()) {
                        int error = 0;
                        // Each image is tagged with the same coordinates parsed from the text
                        // views; for 5 images of which 2 fail, error ends at 2.
                        for (ImageItem image: selectedImages) {
                            error += setGeoTag(image.path
                                    , new LatLng(Double.parseDouble(latitudeTextView.getText().toString())
                                            , Double.parseDouble(longitudeTextView.getText().toString()))
                                    , event);
                        }
                        if (error != 0) {
                            Toast.makeText(ImageAddGeoTagMapsActivity.this, "Only supports saving attributes on JPEG formats." + error + " failed to set geo tag", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                        // After saving, the screen closes through the back action without a
                        // transition animation.
                        onBackPressed();
                        overridePendingTransition(0, 0);
                    } else {
                        Toast.makeText(ImageAddGeoTagMapsActivity.this, "Please enter event name", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        // A view can have only one parent, and the new dialog will attach it again, so it is first
        // detached from the previous dialog's window.
        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }

        // Each call shows a new dialog from the builder, with the animation and clear background.
        dialog = dialogBuilder.create();
        // The dialog's window animation style is set before show() so it applies when the dialog
        // opens.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheam;//Setting the animations to dialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on request code 2000, the album screen started by the floating button; other
        // request codes, such as REQUEST_CHECK_SETTINGS, change no state here.
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            ArrayList<ImageItem> images = data.getParcelableArrayListExtra("images");

            // A new result replaces the earlier selection rather than adding to it.
            selectedImages.clear();

            if (images.size() > 0) {
                selectedImages.addAll(images);
                imageAdapter.notifyDataSetChanged();
                geoTagMsgTextView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            } else {
                // An empty selection shows the message text and hides the grid.
                geoTagMsgTextView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views, the dialog builder, the image list and the adapter are set up before
        // updateGridColumns, which needs both gridView and the adapter.
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_image_add_geo_tag_maps);

        gridView = findViewById(R.id.grid_view_album_select);
        dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);

        backTextView = findViewById(R.id.text_view_back);
        saveTextView = findViewById(R.id.text_view_save);
        geoTagMsgTextView = findViewById(R.id.text_view_geo_tag_msg);

        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(0, 0);
            }
        });

        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedImages.size() > 0) {
                    showEventNameDialog();
                } else {
                    Toast.makeText(ImageAddGeoTagMapsActivity.this, "Please add photo", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });


        // Created before the adapter so the adapter and this activity share one list.
        selectedImages = new ArrayList<>();
        imageAdapter = new LibraryImageAdapter(getApplicationContext(), selectedImages);
        gridView.setAdapter(imageAdapter);
        updateGridColumns(getResources().getConfiguration().orientation);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(ImageAddGeoTagMapsActivity.this, com.welrevo.multipleimageselect.activities.AlbumSelectActivity.class);
                // The album screen receives a selection limit of 20 through the "limit" extra.
                intent1.putExtra("limit", 20);//Set limit for image selection
                startActivityForResult(intent1, 2000);
            }
        });

        latitudeTextView = findViewById(R.id.text_view_lat);
        longitudeTextView = findViewById(R.id.text_view_lang);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // On KitKat only, the status bar is made translucent; from Lollipop on, that flag is
        // cleared and the bar color is made transparent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            GalMainActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GalMainActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }


        if (getIntent() == null) {
            finish();
        }

        if (savedInstanceState != null) {
            // lastLocation comes back from the saved state, using the same key that
            // onSaveInstanceState writes.
            lastLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            CameraPosition position = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
        }

        initPlaceClients();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // The map arrives later in onMapReady; until then googleMap stays null.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The current-location item opens the place picker; true is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.action_current_location) {
            pickCurrentPlace();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flag is reset first, so only a granted first result for the fine-location code turns
        // it back on.
        permissionGranted = false;
        switch (requestCode) {
            case PERMISSION_FINE_LOCATION_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                    checkLocationProvidersAndLocate(this);
                }
            }
            break;
        }
        // Runs on a grant only; asking again on a denial would loop, at once when the system
        // denies for the user.
        if (permissionGranted) enableMyLocationLayer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved before the map exists, and lastLocation is then left unsaved too.
        if (googleMap != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, googleMap.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, lastLocation);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The settings client stays connected from its first use until the screen goes.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate.
     */
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";

    /**
     * Zoom level used for every camera move in this class.
     */
    private static final float DEFAULT_ZOOM = 15.0F;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_FINE_LOCATION_REQUEST_CODE = 1;
    /**
     * Request code passed to the status call in the settings result callback.
     */
    private static final int REQUEST_CHECK_SETTINGS = 199;

    /**
     * Cap on the number of places copied into the picker arrays.
     */
    private static final int M_MAX_ENTRIES = 5;
    /**
     * Shown as the picker dialog's title text exactly as written.
     */
    private static final String M_DIALOG_TITLE = "pick_place";
}
