/*
 * Shows gallery photos that carry EXIF GPS tags as thumbnail markers on a map, and opens a details
 * dialog when one is tapped. onCreateView() wires the buttons and asks for the map asynchronously.
 * onMapReady() stores the map and sets up clustering, marker clicks and the camera. loadImages()
 * runs queryImages() and readGeoTag() on a background thread, then posts to the main-thread
 * handler a list refill, a map clear and one delayed marker add per image, each photo marker
 * tagged with its index into mArrayListImages. onStop() stops the loader and drops every pending
 * post, and onStart() starts a reload again when mReloading shows one was cut short. Permission
 * results pass through checkPermissions() and onRequestPermissionsResult() into
 * onLocationPermissionGranted() or onLocationPermissionDenied(), whose mLocationPermitted flag
 * gates reloads and location features.
 */
package com.welrevo.multipleimageselect.geotag;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.PlaceFilter;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.maps.android.clustering.ClusterManager;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.activities.GeoTaggedImageViewActivity;
import com.welrevo.multipleimageselect.activities.ImageAddGeoTagMapsActivity;
import com.welrevo.multipleimageselect.helpers.DateFormatter;
import com.welrevo.multipleimageselect.helpers.FileImageInfo;
import com.welrevo.multipleimageselect.helpers.ImageInfo;
import com.welrevo.multipleimageselect.helpers.ImageLoadHelper;
import com.welrevo.multipleimageselect.models.ImageClusterItem;
import com.welrevo.multipleimageselect.models.ImageParcel;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnMapReadyCallback so the map fragment set up in onCreateView() hands its map to
 * onMapReady(). Until that happens mMap is null, and the location, place and loader code checks
 * for that before touching the map.
 */
public class ImageGeoTagMapsFragment extends Fragment implements OnMapReadyCallback {
    private RelativeLayout mRelativeRoot;
    private FloatingActionButton mFabAdd, mFabReload;
    private CardView mCardViewReload;

    /**
     * Text fields of the reusable details dialog. showImageDialog() binds them the first time it
     * inflates the dialog view, and populateImageDetails() refills them for whichever image
     * mCurrentPosition points at.
     */
    private TextView mTextViewMimeType,
            mTextViewSize,
            mTextViewHeight,
            mTextViewWidth,
            mTextViewPath,
            mTextViewCreatedOn,
            mTextViewName;
    /**
     * The single background loader. loadImages() calls stopLoader() before replacing it, and
     * onStop() stops it too, so at most one scan refills the image list at a time.
     */
    private Thread mThreadLoader;
    private ImageView mImageViewDialog, mImageViewNext, mImageViewPrev;
    /**
     * Index into mArrayListImages of the image shown in the dialog. Set from the tapped marker's
     * tag and moved one step by the prev/next arrows, always kept within 0 to size minus one.
     */
    private int mCurrentPosition;
    /**
     * Maps a marker index, as a string, to "latitude,longitude" of its image. For example, index 3
     * at latitude 10.5 and longitude 20.25 is stored as "3" to "10.5,20.25". It is cleared
     * together with the map before a reload adds markers.
     */
    private HashMap<String, String> mHashMapPosition = new HashMap<>();
    /**
     * Bound to the main looper, so the loader thread can post UI and map work here. onStop()
     * removes everything still queued on it, which cancels staggered marker adds that have not run
     * yet.
     */
    private Handler mHandlerMain = new Handler(Looper.getMainLooper());
    /**
     * Replaced as a whole, only on the main thread, by the loader's refill post. Marker tags, the
     * dialog navigation and the "See All" intent all index into it, so its order must match the
     * order the markers were numbered in.
     */
    private ArrayList<ImageParcel> mArrayListImages = new ArrayList<>();
    private AlertDialog.Builder mBuilderDialog;
    private AlertDialog mDialog;
    /**
     * Null until the first showImageDialog() call inflates it. From then on the same view is moved
     * into each new dialog.
     */
    private View mViewDialog = null;
    private SmoothProgressBar mProgressBar;
    /**
     * mLocationPermitted is set by the permission callbacks and gates reloads, location features
     * and the content observer's card. mFragmentResumed is true only between onStart() and
     * onStop(), whatever its name says.
     */
    private boolean mLocationPermitted = false, mFragmentResumed = false;
    /**
     * mLocationDenied is only ever set, never cleared, so after the first denial onStart() stops
     * prompting and only rechecks. mReloading is true from the start of loadImages() until the
     * post timed after the last marker has run.
     */
    private boolean mLocationDenied = false, mReloading = false;
    /**
     * Registered in onStart() and unregistered and dropped in onStop(), so a fresh observer exists
     * for each started period.
     */
    private ContentObserver mContentObserver;
    /**
     * Built once in onCreate() and handed to every ad load in onResume().
     */
    private AdRequest mRequestAd;
    private AdView mAdViewMobile;
    private SupportMapFragment mMapFragment;
    /**
     * Created lazily on the first requestLocationSettings() call and reused after that; onDetach()
     * disconnects it.
     */
    private GoogleApiClient apiClient;
    private TextView mTextViewEventName;
    /**
     * Off-screen marker layout, inflated once. viewToBitmap() puts each thumbnail into its image
     * view and renders it, so every render overwrites the previous image in this shared view.
     */
    private View mViewMarker;
    private CircleImageView mImageViewProfile;
    private GoogleMap mMap;
    private GeoDataClient mGeoDataClient;
    private PlaceDetectionClient mPlaceDetectionClient;
    private FusedLocationProviderClient mLocationProviderClient;
    /**
     * Last location the camera was moved to. It can be restored from the "location" key of the
     * saved state, and it is set to null when location permission is missing.
     */
    private Location mLastKnownLocation;
    /**
     * Camera target used at zoom 15 whenever no device location is available, and the position of
     * the placeholder marker when permission is missing.
     */
    private final LatLng mDefaultLocation = new LatLng(16.623104670727283, 74.41980957984923);

    /**
     * Created in onMapReady() and installed as the map's camera-idle listener. Each load refills
     * it through addClusterItems().
     */
    private ClusterManager<ImageClusterItem> clusterManager;

    /**
     * The framework re-creates fragments through this no-argument constructor on restore, so state
     * is set up in the lifecycle callbacks, not here.
     */
    public ImageGeoTagMapsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is loaded here. Image loading starts from the reload card, the reload button, or
        // onStart() when a reload was cut short.
        View view = inflater.inflate(R.layout.fragment_image_geo_tag_maps, container, false);
        // Inflated with a null parent, so it never joins the screen hierarchy. viewToBitmap()
        // measures and lays it out by hand before drawing it.
        mViewMarker = ((LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.view_custom_marker, null);
        mImageViewProfile = (CircleImageView) mViewMarker.findViewById(R.id.profile_image);
        mAdViewMobile = (AdView) view.findViewById(R.id.adView);
        mProgressBar = (SmoothProgressBar) view.findViewById(R.id.smooth_progress_bar);
        mProgressBar.setSmoothProgressDrawableColor(getResources().getColor(R.color.multiple_image_select_primaryDark));
        mProgressBar.setSmoothProgressDrawableSpeed(2.0f);
        mProgressBar.setSmoothProgressDrawableMirrorMode(false);
        mProgressBar.setProgressiveStartActivated(true);
        mRelativeRoot = (RelativeLayout) view.findViewById(R.id.relative_root);
        mCardViewReload = (CardView) view.findViewById(R.id.cardview_refresh);
        // The card is made visible when the list is empty on start or when the gallery changes.
        // Tapping it reloads and hides it only with permission; without permission the tap does
        // nothing and the card stays.
        mCardViewReload.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mLocationPermitted) {

                            reload();
                            mCardViewReload.setVisibility(View.GONE);
                        }
                    }
                }
        );
        // Opens ImageAddGeoTagMapsActivity with no transition animation; nothing from it is read
        // back here.
        mFabAdd = (FloatingActionButton) view.findViewById(R.id.fab);
        mFabAdd.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ImageAddGeoTagMapsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                }
        );

        // The reload button is disabled while a load runs. The loader's final post enables it
        // again, but only while the fragment is started; onStart() also re-enables it.
        mFabReload = (FloatingActionButton) view.findViewById(R.id.fab_reload);
        mFabReload.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mLocationPermitted) {
                            reload();
                            Toast.makeText(getContext(), "Please wait...Reloading started", Toast.LENGTH_LONG).show();
                            mFabReload.setEnabled(false);
                        } else {
                            requestPermissions();
                        }
                    }
                }
        );

        // After a restore, the last known location is read back from the "location" key before the
        // clients and the map are set up.
        if (savedInstanceState != null) {
            mLastKnownLocation = savedInstanceState.getParcelable("location");
            CameraPosition cameraPosition = savedInstanceState.getParcelable("camera_position");
        }
        // The clients must exist before moveToCurrentLocation() or showCurrentPlaces() run. Both
        // of those depend on the map, which arrives later through the asynchronous onMapReady().
        initClients();

        // The map fragment is created and put into the container once per fragment instance. A map
        // fragment the child manager kept or restored is reused, not added again.
        if (mMapFragment == null) {

            mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            if (mMapFragment == null) {
                mMapFragment = SupportMapFragment.newInstance();
                getChildFragmentManager().beginTransaction().add(R.id.map, mMapFragment).commit();
            }
            // onMapReady() is called on the main thread once the map can be used. Until then every
            // map-dependent method here returns early.
            mMapFragment.getMapAsync(this);

        }
        return view;
    }

    /**
     * Puts the bitmap into the marker's image view and measures the view with both specs at 0,
     * which is UNSPECIFIED, so it takes its wrap-content size. It lays the view out at the origin,
     * draws its background and then the view itself into a new ARGB_8888 bitmap of that size, and
     * returns a new bitmap on each call. Because the view is shared, each call replaces the image
     * drawn by the one before.
     */
    private Bitmap viewToBitmap(View viewMarker, Bitmap bitmap) {

        mImageViewProfile.setImageBitmap(bitmap);

        viewMarker.measure(0, 0);
        viewMarker.layout(0, 0, viewMarker.getMeasuredWidth(), viewMarker.getMeasuredHeight());
        viewMarker.buildDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(viewMarker.getMeasuredWidth(),
                viewMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable bgDrawable = viewMarker.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        viewMarker.draw(canvas);
        return bmp;
    }

    /**
     * The codes are matched in checkPermissions(): 40 camera, 60 external storage write, 44 fine
     * location, 45 coarse location. If all four are already granted, the request is skipped and
     * onLocationPermissionGranted() runs at once.
     */
    private void requestPermissions() {
        checkPermissions(getActivity(), new int[]{40, 60, 44, 45});
    }


    /**
     * Asks the provider client for a Task of Location and moves the camera to zoom 15 on its
     * result, or on mDefaultLocation when the result is null or the task fails. On success the
     * success listener and the complete listener both move the camera, to the same point.
     */
    private void moveToCurrentLocation() {
        // to move the map to current location

        try {
            // Without the map nothing moves here; onMapReady() calls this again once it is ready.
            if (mLocationPermitted && mMap != null) {


                // Returns silently when neither fine nor coarse location is granted, even if
                // mLocationPermitted is true. The call below can throw SecurityException, which
                // the outer catch logs.
                if (ContextCompat.checkSelfPermission(getContext(),
                        android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(getContext(),
                                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mLocationProviderClient.g().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // A null location is a normal outcome here, for example when the device
                        // has no recent fix. The camera then goes to the default point.
                        if (location != null) {
                            mLastKnownLocation = location;
                            if (mLastKnownLocation == null) {
                                return;
                            }

                            mMap.moveCamera(CameraUpdateFactory.
                                    newLatLngZoom(new LatLng(mLastKnownLocation.getLatitude(),
                                            mLastKnownLocation.getLongitude()), 15));
                        } else {
                            Log.d("ImageGeoTagMapsActivity", "Current location is null. Using defaults.");

                            mMap.moveCamera(CameraUpdateFactory.
                                    newLatLngZoom(mDefaultLocation, 15));
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                }).addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task.isSuccessful()) {
                            // Set the map's camera position to the current location of the device.
                            mLastKnownLocation = task.getResult();
                            if (mLastKnownLocation == null) {
                                return;
                            }

                            mMap.moveCamera(CameraUpdateFactory.
                                    newLatLngZoom(new LatLng(mLastKnownLocation.getLatitude(),
                                            mLastKnownLocation.getLongitude()), 15));
                        } else {
                            Log.d("ImageGeoTagMapsActivity", "Current location is null. Using defaults.");
                            Log.e("ImageGeoTagMapsActivity", "Exception: %s", task.getException());

                            mMap.moveCamera(CameraUpdateFactory.
                                    newLatLngZoom(mDefaultLocation, 15));
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Every caller checks mLocationPermitted first: the reload card, the reload button, and
     * onStart() inside its permitted branch.
     */
    private void reload() {
        loadImages();
    }

    /**
     * Updates the map's UI settings based on whether the user has granted location permission.
     */
    private void updateMyLocation() {
        // Returns early without a map; onMapReady() calls this again once the map exists.
        if (mMap == null) {
            return;
        }
        try {
            if (mLocationPermitted) {
                // Shows the device dot and the my-location button. A click first checks that a
                // location provider is on through ensureLocationEnabled(). Returning false lets
                // the map still run its default move to the device position.
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.setOnMyLocationButtonClickListener(
                        new GoogleMap.OnMyLocationButtonClickListener() {
                            @Override
                            public boolean onMyLocationButtonClick() {
                                ensureLocationEnabled(getActivity());
                                return false;
                            }
                        }
                );

            } else {
                // Disables the dot and forgets the location, then rechecks. If fine location has
                // been granted since, checkLocationPermission() calls
                // onLocationPermissionGranted(), which sets the flag and calls back into this
                // method, now taking the enable branch, so this does not loop.
                mMap.setMyLocationEnabled(false);
                mLastKnownLocation = null;
                checkLocationPermission();
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Enables the location features if fine location permission is already granted.
     */
    private void checkLocationPermission() {

        // Only fine location counts here, while moveToCurrentLocation() also accepts coarse. A
        // grant of coarse alone does not set mLocationPermitted through this path.
        if (ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            onLocationPermissionGranted();
        }
    }


    /**
     * Prompts the user to select the current place from a list of likely places, and shows the
     * current place on the map - provided the user has granted location permission.
     */
    private void showCurrentPlaces() {
        // Without a map there is nothing to show, so the menu action does nothing until
        // onMapReady() has run.
        if (mMap == null) {
            return;
        }

        if (mLocationPermitted) {
            // Get the likely places - that is, the places likely to be where the
            // user is right now.
            final Task<PlaceLikelihoodBufferResponse> placeResult =
                    mPlaceDetectionClient.a((PlaceFilter) null);
            // The listener fills the four parallel place arrays and then opens the picker, so
            // showPlacePicker() only runs after those fields hold the new results.
            placeResult.addOnCompleteListener(new OnCompleteListener<PlaceLikelihoodBufferResponse>() {
                @Override
                public void onComplete(Task<PlaceLikelihoodBufferResponse> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        PlaceLikelihoodBufferResponse likelyPlaces = task.getResult();

                        // Set the count, handling cases where less than 5 entries are returned.
                        int count;
                        // The count is capped at 5. For example, a value of 3 gives arrays of 3,
                        // and a value of 8 gives arrays of 5.
                        if (likelyPlaces.a() < 5) {
                            count = likelyPlaces.a();
                        } else {
                            count = 5;
                        }

                        int i = 0;
                        mPlaceNames = new String[count];
                        mPlaceAddresses = new String[count];
                        mPlaceAttributions = new String[count];
                        mPlaceLatLngs = new LatLng[count];

                        // Index i refers to the same place in all four arrays. The picker's
                        // "which" indexes them all the same way.
                        for (PlaceLikelihood placeLikelihood : likelyPlaces) {
                            // Build a list of likely places to show the user.
                            mPlaceNames[i] = (String) placeLikelihood.a().b();
                            mPlaceAddresses[i] = (String) placeLikelihood.a().a();
                            mPlaceAttributions[i] = (String) placeLikelihood.a().d();
                            mPlaceLatLngs[i] = placeLikelihood.a().c();

                            i++;
                            // Stops once count slots are filled. With count 5, i reaches 5 after
                            // the fifth entry and the loop exits, so no array is written past its
                            // end.
                            if (i > (count - 1)) {
                                break;
                            }
                        }

                        // Release the place likelihood buffer, to avoid memory leaks.
                        likelyPlaces.b();

                        // Show a dialog offering the user the list of likely places, and add a
                        // marker at the selected place.
                        showPlacePicker();

                    } else {
                        Log.e("ImageGeoTagMapsActivity", "Exception: %s", task.getException());
                    }
                }
            });
        } else {
            // The user has not granted permission.
            Log.i("ImageGeoTagMapsActivity", "The user did not grant location permission.");

            // Add a marker to the map at the default location.
            mMap.addMarker(new MarkerOptions()
                    .title("default_info_title")
                    .position(mDefaultLocation)
                    .snippet("default_info_snippet"));

            // Check the permission again.
            checkLocationPermission();
        }
    }

    /**
     * Parallel result arrays, replaced as a whole by each showCurrentPlaces() call and read only
     * by the picker's click listener.
     */
    private String[] mPlaceNames;
    private String[] mPlaceAddresses;
    private String[] mPlaceAttributions;
    private LatLng[] mPlaceLatLngs;

    /**
     * Displays a form allowing the user to select a place from a list of likely places.
     */
    private void showPlacePicker() {

        // The "which" argument contains the position of the selected item.
        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {
                    // The snippet is the address, with the attribution added on a new line when
                    // there is one. For example, "Main St" with attribution "X" becomes "Main
                    // St\nX". The camera then goes to the chosen place at zoom 15.
                    public void onClick(DialogInterface dialog, int which) {
                        LatLng markerLatLng = mPlaceLatLngs[which];
                        String markerSnippet = mPlaceAddresses[which];
                        if (mPlaceAttributions[which] != null) {
                            markerSnippet = markerSnippet + "\n" + mPlaceAttributions[which];
                        }

                        // Add a marker for the selected place, with an info window
                        // showing information about that place.
                        mMap.addMarker(new MarkerOptions()
                                .title(mPlaceNames[which])
                                .position(markerLatLng)
                                .snippet(markerSnippet));

                        // Position the map's camera at the location of the marker.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLatLng,
                                15));
                    }
                };

        // Display the dialog.
        new AlertDialog.Builder(getActivity()).setTitle("pick_place")
                .setItems(mPlaceNames, listener)
                .show();
    }

    /**
     * Prompts the user if the service is off for turning it on
     */
    private void requestLocationSettings() {
        // The client is built and connected only once. Its a(Bundle) callback moves the camera
        // through moveToCurrentLocation(), its a(int) callback calls apiClient.b(), and its
        // failure callback only logs the result.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(getActivity())
                    .a(LocationServices.API)
                    .a(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void a(Bundle bundle) {
                            moveToCurrentLocation();
                        }

                        @Override
                        public void a(int i) {
                            apiClient.b();
                        }
                    })
                    .a(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void a(ConnectionResult connectionResult) {
                            Log.d("Location error", "Location error " + connectionResult.c());
                        }
                    }).b();
            apiClient.b();
        }
        //initialize the LocationRequest
        LocationRequest locationRequest = LocationRequest.a();
        //set priority
        locationRequest.a(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // set interval and fastest interval in ms
        locationRequest.a(30000L);
        locationRequest.b(5000L);

        //create LocationSettingsRequest object using location request object
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().a(locationRequest);

        // The settings request is built from the high-accuracy request above and checked against
        // the client below. The result arrives later in the callback, not on this call.
        builder.a(true);

        //build the location settings request
        LocationSettingsRequest mLocationSettingsRequest = builder.a();

        LocationServices.d.a(apiClient, mLocationSettingsRequest).a(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void a(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.w_();

                // Only RESOLUTION_REQUIRED is handled, by showing the system resolution dialog
                // with request code 199. Every other status code ends with nothing done.
                switch (status.e()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the resolution dialog.
                            status.a(getActivity(), 199);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    /**
     * To load images in background thread
     */

    private void loadImages() {

        // The progress bar is made visible here and hidden again in onPause(). The loader's final
        // post stops its animation only while the fragment is started.
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.progressiveStart();
        // Set until the last marker's turn has come, so a reload that onStop() cuts short is known.
        mReloading = true;
        // Stops any earlier loader and waits for it, so only one loader at a time refills
        // mArrayListImages.
        stopLoader();
        // The thread only scans. Every change to the list, the map and the markers is posted to
        // mHandlerMain, so those happen on the main thread.
        mThreadLoader = new Thread(new Runnable() {
            @Override
            public void run() {

                // Each geotagged image becomes one ImageParcel, in cursor order. A scan stopped
                // part way returns a partial list, which the interrupt check below throws away.
                ArrayList<ImageParcel> images = queryImages(getActivity());
                // A scan cut short by stopLoader() changes nothing.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                if (images != null) {
                    // The list is cleared and refilled on the main thread, which reads it, in the
                    // order queryImages() returned, so a marker's index stays valid for
                    // mArrayListImages.get(index).
                    mHandlerMain.post(new Runnable() {
                        @Override
                        public void run() {
                            mArrayListImages.clear();
                            mArrayListImages.addAll(images);
                        }
                    });
                }

                // Without a map, only the list is refilled. No markers or cluster items are made,
                // and the reload button stays disabled until the next onStart().
                if (mMap != null) {

                    // Posted with no delay, before every marker post. Messages that are due at the
                    // same time run in the order they were posted, so the clear always runs before
                    // marker 0 is added.
                    mHandlerMain.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mFragmentResumed) {
                                mMap.clear();
                                mHashMapPosition.clear();
                            }
                        }
                    });


                    // Marker i is due 100 times i ms later. For example, 3 images are added at 0,
                    // 100 and 200 ms, which spreads the thumbnail loads and marker adds over time
                    // instead of running them all at once.
                    for (int i = 0; i < images.size(); i++) {

                        final ImageParcel image = images.get(i);
                        final LatLng latLng = image.latLng;

                        if (mHandlerMain != null) {
                            final int index = i;
                            mHandlerMain.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Rechecks the state when the post runs, because the fragment
                                    // may have been detached or stopped since it was scheduled.
                                    if ((getActivity() == null) || !mFragmentResumed) {
                                        return;
                                    }
                                    // Loads a 250 by 250 center-cropped bitmap, with a 0.1 scale
                                    // thumbnail request, skipping the memory cache. The marker is
                                    // added only when a bitmap is delivered, so a failed load
                                    // leaves that image without a marker.
                                    Glide.with(getActivity())
                                            .asBitmap()
                                            .load(image.path)
                                            .thumbnail(0.1f)
                                            .apply(new RequestOptions().override(250, 250).centerCrop()
                                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                    .skipMemoryCache(true)
                                            )
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                    // The Integer tag ties the marker to
                                                    // mArrayListImages. The refill post was queued
                                                    // before any marker post, so the list already holds
                                                    // these images, in this order, when the marker
                                                    // becomes tappable.
                                                    mHashMapPosition.put("" + index, latLng.latitude + "," + latLng.longitude);
                                                    mMap.addMarker(new MarkerOptions()
                                                            .position(latLng)
                                                            .title(image.name)
                                                            .icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(mViewMarker, bitmap)))
                                                    ).setTag(Integer.valueOf(index));


                                                }
                                            });
                                }
                            }, 100 * i);
                        }

                    }

                    addClusterItems(images);


                    // Posted with no delay, so it runs before the delayed marker posts for i above
                    // 0. The progress animation stops and the button comes back while markers are
                    // still appearing.
                    mHandlerMain.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mFragmentResumed) {
                                mProgressBar.progressiveStop();
                                clusterManager.f();
                                mFabReload.setEnabled(true);
                            }
                        }
                    });
                }
                // Due after the last marker, so onStop() drops it with any marker not yet added. Without
                // the map there are no markers, and the reload is done once this has run.
                mHandlerMain.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mReloading = false;
                    }
                }, 100 * images.size());
            }
        });
        mThreadLoader.start();
    }

    /**
     * to stop loader thread
     */

    private void stopLoader() {
        // Nothing to stop if no loader was ever started or if the last one has already returned.
        if (mThreadLoader == null) {
            return;
        }
        if (!mThreadLoader.isAlive()) {
            return;
        }
        // interrupt() only sets the flag. The loader checks it after each image, so join() blocks
        // the calling thread until that image is read and the loader has returned.
        mThreadLoader.interrupt();
        // If the calling thread is itself interrupted while waiting, the exception is printed and
        // the method returns without waiting further.
        try {
            mThreadLoader.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * to check for gps provider
     *
     * @return if gps provider is available
     */

    private boolean hasGpsProvider(Context context) {
        // Reports whether a GPS provider exists at all, not whether it is switched on;
        // ensureLocationEnabled() checks that afterwards. A missing LocationManager or a null
        // provider list gives false.
        LocationManager lm;
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null)
            return false;
        List<String> providers;
        providers = lm.getAllProviders();
        if (providers == null)
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onResume() {
        super.onResume();
        {
            // Each resume loads an ad with the shared request and installs a new listener. A
            // loaded ad fades in; a failed or closed ad fades out and is removed from the layout.
            mAdViewMobile.loadAd(mRequestAd);
            mAdViewMobile.setAdListener(
                    new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            mAdViewMobile.setVisibility(View.VISIBLE);
                            mAdViewMobile.animate().alpha(1f);
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            mAdViewMobile.animate().alpha(0f);
                            mAdViewMobile.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdOpened() {

                        }

                        @Override
                        public void onAdClosed() {
                            mAdViewMobile.animate().alpha(0f);
                            mAdViewMobile.setVisibility(View.GONE);

                        }

                        @Override
                        public void d() {

                        }
                    }
            );
        }
        // The map may not exist yet on the first resume; onMapReady() enables the button itself in
        // that case.
        if (mMap != null) {
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the bar is hidden. The loader and queued marker posts keep running until onStop().
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, which is the code checkPermissions() uses. An empty
        // permissions array marks a request that did not finish, and it is ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = true;
        boolean gotoSettings = false;
        switch (requestCode) {
            case 1: {
                if (permissions.length == 0) {
                    return;
                }
                // allGranted stays true unless some result is not granted. If permissions are
                // present but grantResults is empty, allGranted also stays true and the granted
                // path runs.
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false;
                            break;
                        }
                    }
                }
                if (!allGranted) {
                    boolean somePermissionsForeverDenied = false;
                    // Each requested permission goes through these calls, camera and storage
                    // included, so the last permission in the array decides the final flag. For
                    // example, camera denied with rationale and then fine location granted gives
                    // denied first and then granted, ending with mLocationPermitted true.
                    for (final String permission : permissions) {
                        if (shouldShowRequestPermissionRationale(permission)) {
                            Log.e("denied", permission);
                            onLocationPermissionDenied();
                        } else {
                            // No rationale and granted means this permission was accepted while
                            // others were not. No rationale and not granted is taken as "never ask
                            // again".
                            if (ContextCompat.checkSelfPermission(getContext(), permission)
                                    == PackageManager.PERMISSION_GRANTED) {
                                Log.e("allowed", permission);
                                onLocationPermissionGranted();
                            } else {
                                Log.e("set to never ask again", permission);
                                somePermissionsForeverDenied = true;
                                onLocationPermissionDenied();
                            }
                        }
                    }
                    // The settings dialog is shown only for permissions that are neither granted
                    // nor caught by shouldShowRequestPermissionRationale(permission). It cannot be dismissed by tapping outside it.
                    if (somePermissionsForeverDenied) {
                        gotoSettings = true;
                    }
                    if (gotoSettings) {
                        new AlertDialog.Builder(getContext())
                                .setTitle("Permissions Required")
                                .setMessage("You have forcefully denied some of the required permission " +
                                        "for this action. Please open settings, go to permissions and allow them.")
                                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's system details page, where permissions
                                        // can be switched on; NEW_TASK starts it as its own task.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", getActivity().getPackageName(), null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                } else {
                    onLocationPermissionGranted();
                }

                break;

            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this call the framework never invokes onCreateOptionsMenu() for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The current-location item of this menu is handled in onOptionsItemSelected().
        inflater.inflate(R.menu.map_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;

        // Created for this exact map. As the camera-idle listener it recomputes clusters after
        // each camera move.
        clusterManager = new ClusterManager<>(getActivity(), map);

        mMap.setOnCameraIdleListener(clusterManager);

        clusterManager.a((ClusterManager.d) null);
        clusterManager.a((ClusterManager.b) null);
        clusterManager.a((ClusterManager.c) null);
        clusterManager.a((ClusterManager.e) null);

        // Set directly on the map. Photo markers carry an Integer tag that indexes
        // mArrayListImages. Markers without a tag fail on unboxing, and the catch only prints the
        // trace. Returning true consumes every tap, so the map does not run its default click
        // handling.
        mMap.setOnMarkerClickListener(
                new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                        try {
                            final int index = (Integer) marker.getTag();
                            String path = mArrayListImages.get(index).path;
                            showImageDialog(path, index);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return true;
                    }
                }
        );
        // updateMyLocation() runs before moveToCurrentLocation(): both need mMap, and the first
        // may flip mLocationPermitted through a fresh permission check.
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Move camera to last position:
        updateMyLocation();
        moveToCurrentLocation();

        // Set a custom info window adapter.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                // Inflate the layouts for the info window, title and snippet.
                View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_contents, null);

                TextView title = ((TextView) infoWindow.findViewById(R.id.title));
                title.setText(marker.getTitle());

                TextView snippet = ((TextView) infoWindow.findViewById(R.id.snippet));
                snippet.setText(marker.getSnippet());

                return infoWindow;
            }
        });

    }

    /**
     * To show image details dialog
     */
    void showImageDialog(final String path, int position) {
        mCurrentPosition = position;
        mBuilderDialog.setPositiveButton("See All", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(getContext(), GeoTaggedImageViewActivity.class);

                // The whole list goes along with the position, so the viewer can page across every
                // loaded image, not only the tapped one.
                intent.putParcelableArrayListExtra("images", mArrayListImages);

                // Read at click time, so the position reflects any prev/next steps taken inside
                // the dialog.
                intent.putExtra("position", mCurrentPosition);

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                getContext().startActivity(intent);
            }
        });

        mBuilderDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog view is built once per fragment and reused. Only the listeners and the
        // contents change between calls.
        if (mViewDialog == null) {
            mViewDialog = getLayoutInflater().inflate(R.layout.custom_dialog, null);

            mImageViewDialog = (ImageView) mViewDialog.findViewById(R.id.imageView);
            mImageViewNext = (ImageView) mViewDialog.findViewById(R.id.imageView_next);
            mImageViewPrev = (ImageView) mViewDialog.findViewById(R.id.imageView_prev);
            mTextViewMimeType = (TextView) mViewDialog.findViewById(R.id.textview_mime_type);
            mTextViewSize = (TextView) mViewDialog.findViewById(R.id.textview_size);
            mTextViewHeight = (TextView) mViewDialog.findViewById(R.id.textview_height);
            mTextViewWidth = (TextView) mViewDialog.findViewById(R.id.textview_width);
            mTextViewPath = (TextView) mViewDialog.findViewById(R.id.textview_path);
            mTextViewCreatedOn = (TextView) mViewDialog.findViewById(R.id.textview_created_on);
            mTextViewName = (TextView) mViewDialog.findViewById(R.id.textview_name);
            mTextViewEventName = (TextView) mViewDialog.findViewById(R.id.textview_event_name);
            mBuilderDialog.setView(mViewDialog);
        }
        // Listeners are replaced on each call. The captured path does not pin the image, because
        // populateImageDetails() reads the path from mArrayListImages at mCurrentPosition. For
        // example, with 5 images at position 4, next shows a toast and nothing moves.
        mImageViewPrev.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCurrentPosition > 0) {
                            mCurrentPosition = mCurrentPosition - 1;
                            populateImageDetails(path, mImageViewDialog);
                        } else {
                            Toast.makeText(getContext(), "You are on first photo", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        mImageViewNext.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCurrentPosition < (mArrayListImages.size() - 1)) {
                            mCurrentPosition = mCurrentPosition + 1;
                            populateImageDetails(path, mImageViewDialog);
                        } else {
                            Toast.makeText(getContext(), "You are on last photo", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
        );
        // A View can have only one parent. The reused view still sits in the previous dialog, so
        // it is detached first; otherwise the new dialog could not add it.
        if (mViewDialog.getParent() != null) {
            ((ViewGroup) mViewDialog.getParent()).removeView(mViewDialog);
        }

        // The contents are filled before the dialog is created and shown, so it opens with the
        // tapped image already in place.
        populateImageDetails(path, mImageViewDialog);

        // Each call shows a new dialog from the builder, with the animation and clear background.
        mDialog = mBuilderDialog.create();
        // The custom animation style and the transparent window background let the layout's own
        // shape show instead of the default dialog frame.
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheam;
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            // No dialog is shown while the activity is finishing, and any failure while showing it
            // is only printed.
            if (!getActivity().isFinishing()) {
                mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // to populate image details on dialog

    void populateImageDetails(String path, ImageView imageView) {

        // The argument is overwritten with the current item's path, so every caller gets details
        // for mCurrentPosition, whatever path it passed in.
        path = mArrayListImages.get(mCurrentPosition).path;

        // The image loads asynchronously into the dialog, skipping the memory cache, with the
        // loading options supplied by ImageLoadHelper.
        Glide.with(getActivity())
                .load(mArrayListImages.get(mCurrentPosition).path)
                .apply(
                        new RequestOptions()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .apply(ImageLoadHelper.getLoadingOption(getActivity()))
                )
                .into(imageView);

        try {
            // The EXIF user comment is shown as the event name. A missing tag, an IOException or
            // any other exception all show "Not Available" instead.
            ExifInterface exifInterface = new ExifInterface(path);
            String eventName = exifInterface.getAttribute(ExifInterface.TAG_USER_COMMENT);
            if (eventName != null) {
                mTextViewEventName.setText(eventName);
            } else {
                mTextViewEventName.setText("Not Available");
            }
        } catch (IOException exception) {
            Log.e("setGeoTag1", exception.getMessage());
            mTextViewEventName.setText("Not Available");

            exception.printStackTrace();
        } catch (Exception exception) {
            Log.e("setGeoTag2", exception.getMessage());
            mTextViewEventName.setText("Not Available");

            exception.printStackTrace();
        }

        File file = new File(path);
        ImageInfo info = new FileImageInfo(path);
        mTextViewMimeType.setText(info.getMimeType());
        // Integer division rounds down: 1536000 bytes shows as 1500 KB, and 1023 bytes as 0 KB.
        mTextViewSize.setText(file.length() / 1024 + " KB");
        // Appending "" turns the value into text, so setText never receives a bare int, which it
        // would treat as a resource id.
        mTextViewHeight.setText(info.getHeight() + "");
        mTextViewWidth.setText(info.getWidth() + "");
        mTextViewPath.setText(file.getAbsolutePath());

        // The file's last-modified time, in milliseconds, is formatted by DateFormatter as the
        // created date.
        mTextViewCreatedOn.setText(DateFormatter.formatDate(file.lastModified()) + "");
        mTextViewName.setText(file.getName() + "");
    }

    /***
     * Adds clusters inside map
     */
    public void addClusterItems(ArrayList<ImageParcel> imageParcels) {
        // Cluster items follow the list order. Each one carries the image's position, name and
        // path, with an empty string in the third argument.
        clusterManager.e();
        for (ImageParcel image :
                imageParcels) {
            clusterManager.a(new ImageClusterItem(
                    image.latLng, image.name, "", image.path
            ));
        }
    }

    /**
     * Collects the permissions not yet granted for the given codes; unknown codes are skipped. If
     * any are missing, it requests them with code 1 and returns false, and the answer arrives
     * later in onRequestPermissionsResult(). If none are missing, it calls
     * onLocationPermissionGranted() and returns true. For example, with only camera granted, codes
     * 40, 60, 44 and 45 request three permissions.
     */
    public boolean checkPermissions(Activity context, int[] codes) {
        List<String> permissionNeeded = new ArrayList<>();

        for (int code : codes) {
            switch (code) {
                case 40: {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionNeeded.add(Manifest.permission.CAMERA);
                    }

                    break;
                }
                case 60: {
                    if (ContextCompat
                            .checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        permissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    break;
                }
                case 44:
                    if (ContextCompat.checkSelfPermission
                            (getContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                        permissionNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    break;
                case 45:
                    if (ContextCompat.checkSelfPermission
                            (getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                        permissionNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                    break;
            }
        }
        if (!permissionNeeded.isEmpty()) {
            ActivityCompat.requestPermissions
                    (getActivity(),
                            permissionNeeded.toArray(new String[permissionNeeded.size()]),
                            1
                    );
        } else {
            onLocationPermissionGranted();
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, since this returns true whatever was selected.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.action_current_location) {
            showCurrentPlaces();
        }
        return true;
    }

    /**
     * to load all images at once
     *
     * @return images as array list
     */

    public ArrayList<ImageParcel> queryImages(Activity activity) {
        // Runs on the loader thread and returns only images whose EXIF holds a position. No
        // selection or sort order is given, so rows come in the provider's default order, and that
        // order becomes the marker numbering.
        ArrayList<ImageParcel> imageParcels = new ArrayList<>();

        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
        };

        Cursor cur = activity.getContentResolver().query(
                images,
                projection,
                null,
                null,
                null
        );

        int idColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // The result is discarded; the call only makes the query fail with
        // IllegalArgumentException if the column is absent.
        cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        // An interrupted loader stops scanning, so stopLoader() does not wait for the whole gallery.
        while (!Thread.currentThread().isInterrupted() && cur.moveToNext()) {

            String path = cur.getString(idColumn);
            // Each row opens the file to read EXIF, so scan time grows with the gallery size. Rows
            // without a position are skipped.
            LatLng latLng = readGeoTag(path);
            if (latLng == null) {
                continue;
            }
            ImageParcel image = new ImageParcel(1,
                    new File(path).getName(), path, false, latLng);
            imageParcels.add(image);
        }
        // The cursor is also closed after an interrupted scan, since the loop then ends normally.
        cur.close();
        return imageParcels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mRequestAd is built once here and reused by onResume() for every ad load, so it must be set
        // before onResume() runs.
        MobileAds.initialize(getActivity(), getString(R.string.ca_app_pub_id));
        mRequestAd = new AdRequest.Builder().build();
    }

    /**
     * Checks to ensure that the location settings are on and that
     * it supports the necessary locations settings.
     */
    public boolean ensureLocationEnabled(Context context) {
        // Returns false with no GPS provider, and false after asking for the settings when both
        // GPS and network are off. Otherwise it moves the camera and returns true. The callers
        // shown here ignore the return value.
        if (!hasGpsProvider(context)) {
            return false;
        }

        final LocationManager manager = (LocationManager) context.getSystemService
                (Context.LOCATION_SERVICE);
        boolean gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gps_enabled && !network_enabled) {
            // notify user
            requestLocationSettings();

            return false;
        } else {
            moveToCurrentLocation();

            return true;
        }
    }

    /**
     * to read geotag from images if available
     */

    LatLng readGeoTag(String path) {
        // getLatLong() fills the array with latitude then longitude in degrees and returns false
        // when the tags are absent, which gives null. Only IOException is caught here.
        float[] latLong = new float[2];
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            if (exifInterface.getLatLong(latLong)) {

                return new LatLng(latLong[0], latLong[1]);
            }
        } catch (IOException e) {
            Log.e("Couldn't read ", e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * To initialize google maps api clients
     */

    void initClients() {
        // Construct a GeoDataClient.
        mGeoDataClient = Places.b(getActivity());

        // Construct a PlaceDetectionClient.
        mPlaceDetectionClient = Places.a(getActivity());

        // Construct a FusedLocationProviderClient.
        mLocationProviderClient = LocationServices.a(getActivity());
    }

    // marks location as permitted and enables the location features
    public void onLocationPermissionGranted() {
        // The flag must be set first, because both calls below return early or do nothing while it
        // is false.
        mLocationPermitted = true;
        ensureLocationEnabled(getActivity());
        updateMyLocation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The dialog builder needs the activity, so it is created here and reused by every
        // showImageDialog() call.
        super.onActivityCreated(savedInstanceState);
        // get alert dialog builder to show dialogs
        mBuilderDialog = new AlertDialog.Builder(getActivity());
    }

    // marks location as not permitted and tells the user
    public void onLocationPermissionDenied() {
        // Only the flags are set. Location features that are already enabled are left on.
        mLocationPermitted = false;
        // Only the flags change. The Toast is guarded because the fragment may already be detached
        // when a permission result arrives.
        mLocationDenied = true;
        try {
            Toast.makeText(getActivity(),
                    "You need to accept permission to see photos on map",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The settings client stays connected from its first use until the fragment goes.
        if (apiClient != null) {
            // Ends the connection made in requestLocationSettings(), when that method ran.
            apiClient.disconnect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before anything below runs, so posts made by a reload started here pass their state
        // check.
        mFragmentResumed = true;
        if (mLocationPermitted) {
            // An empty list on start, for example before any load, offers the reload card.
            if (mArrayListImages.size() == 0) {
                mCardViewReload.setVisibility(View.VISIBLE);
            }
            // A reload cut short by onStop() starts again.
            if (mReloading) {
                reload();
                mCardViewReload.setVisibility(View.GONE);
            }
        } else if (mLocationDenied) {
            // After a denial the user is not asked again here; a grant given since, e.g. in the
            // app's settings, is taken up. The reload button still asks.
            checkLocationPermission();
        } else {
            // Neither granted nor denied yet, as on first launch, so all four permissions are
            // requested.
            requestPermissions();
        }
        // Whatever reload onStop() cut short no longer holds the button.
        mFabReload.setEnabled(true);
        // adds content observer
        mContentObserver = new ContentObserver(mHandlerMain) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (mLocationPermitted) {
                    // A change only offers the reload card. No reload starts on its own.
                    mCardViewReload.setVisibility(View.VISIBLE);

                }

            }
        };
        getActivity().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false, mContentObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared first, so any post that still runs sees the stopped state and skips its work.
        mFragmentResumed = false;

        // removes content observer

        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
        mContentObserver = null;
        // stop loader thread; onStart() starts a reload cut short here again
        stopLoader();
        if (mHandlerMain != null) {
            // Drops every queued post: the list refill, pending marker adds and the mReloading
            // reset. For example, stopped 250 ms into a 5-image load, markers 0 to 2 exist, 3 and
            // 4 are dropped, mReloading stays true, and the next onStart() reloads.
            mHandlerMain.removeCallbacksAndMessages(null);
        }
    }

}
