/*
 * Tests for the gallery's map tab and the screen that adds geotags, run end to end on a simulated
 * device. setUp gives the device a GPS fix at 48.85, 2.35 and writes four photos: a and b tagged
 * at that fix, d tagged elsewhere and c without a tag. Each test builds the gallery, opens the map
 * tab, then reaches the map, its markers and its dialogs by reflection, touch events and the
 * shadowed Geocoder. Geocoder answers come from Places.found, which device() empties so a list set
 * by one test does not leak into the next.
 */
package com.welrevo.multipleimageselect.geotag;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welrevo.multipleimageselect.GalMainActivity;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.TestDevice;
import com.welrevo.multipleimageselect.activities.AlbumSelectActivity;
import com.welrevo.multipleimageselect.activities.GeoTaggedImageViewActivity;
import com.welrevo.multipleimageselect.activities.ImageAddGeoTagMapsActivity;
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.helpers.DateFormatter;
import com.welrevo.multipleimageselect.models.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering Places as a shadow routes every Geocoder call in these tests to it. Native graphics
 * mode is needed because covered() compares real rendered pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapJobsTest.Places.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest {

    /** The device's geocoder: answers with the addresses a test puts here. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static, so it is shared across the whole test class and is reset in device() before each
         * test.
         */
        static List<Address> found = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Returns at most max addresses, the first ones in list order, as a fresh list so
            // callers cannot change found. An empty found gives an empty list rather than null.
            return new ArrayList<>(found.subList(0, Math.min(max, found.size())));
        }
    }

    /**
     * Both location permissions, granted or denied as a pair; answer() reports one result for each
     * name, in the same order.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    Application app;
    /**
     * a, b and d carry GPS tags and c does not, so a map load should give exactly three markers.
     */
    File a, b, c, d;

    @Before
    public void setUp() throws Exception {
        app = device();
        // The EXIF values are degree, minute and second rationals: 48/1,51/1,0/1 is 48 + 51/60 =
        // 48.85 and 2/1,21/1 is 2.35, the same point as the device's last fix.
        a = tagged("a.jpg", "48/1,51/1,0/1", "N", "2/1,21/1,0/1", "E", 1000);
        b = tagged("b.jpg", "48/1,51/1,0/1", "N", "2/1,21/1,0/1", "E", 2000);
        // Written without a GPS tag, so it never gets a marker until a test tags it.
        c = TestDevice.photo("Trip", "c.jpg", 64, 48, 3000);
        // 40 + 25/60 = 40.41667 north and 3 + 42/60 = 3.7 west, so its marker sits at 40.41667,
        // -3.7.
        d = tagged("d.jpg", "40/1,25/1,0/1", "N", "3/1,42/1,0/1", "W", 4000);
    }

    /** The test device, with GPS on and its last fix at 48.85, 2.35. */
    static Application device() throws Exception {
        // Enabling the provider and setting its last known location is what the map and the add
        // screen read as "here".
        Application app = TestDevice.setUp(true);
        LocationManager manager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Clears addresses a previous test left in the static field.
        Places.found = new ArrayList<>();
        return app;
    }

    /**
     * The modified time orders the photos; here 1000, 2000, 4000 put a, b, d in that order, and
     * the marker dialog steps through them that way.
     */
    static File tagged(String name, String lat, String latRef, String lng, String lngRef, long modified) throws Exception {
        File file = TestDevice.photo("Trip", name, 64, 48, modified);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latRef);
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lng);
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lngRef);
        // Saving the EXIF rewrites the file and so changes its modified time. The next line sets
        // it back, which is why tests that edit tags call setLastModified again.
        exif.saveAttributes();
        file.setLastModified(modified);
        return file;
    }

    static Address place(String name, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setFeatureName(name);
        address.setAddressLine(0, name + " street");
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    /** The user's answer to the pending permission request, handed back as the system does. */
    static void answer(Activity activity, String[] names, int... results) {
        // Takes the permission request the activity started and hands it back with the grant
        // results as intent extras. A result of 0 is PackageManager.PERMISSION_GRANTED.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /**
     * Reads a private field by reflection. With a null owner it reads a static field, as mapTab()
     * does.
     */
    static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Idles the main looper one second at a time and settles the background work after each step,
     * so multi-second loads run in order.
     */
    static void wait(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            TestDevice.settle();
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        TestDevice.settle();
    }

    /**
     * Kept static so a test can drive the gallery's lifecycle after gallery() returns.
     */
    static ActivityController<GalMainActivity> screen;

    static GalMainActivity gallery() throws Exception {
        // The intent extra "limit" is 20 in every test; setup() runs create, start and resume.
        screen = Robolectric.buildActivity(GalMainActivity.class, new Intent().putExtra("limit", 20)).setup();
        GalMainActivity gallery = screen.get();
        TestDevice.settle();
        ((ViewPager) gallery.findViewById(R.id.viewpager)).setCurrentItem(1);
        TestDevice.settle();
        return gallery;
    }

    static ImageGeoTagMapsFragment mapTab() throws Exception {
        // imageMapFragment is a static field of GalMainActivity, hence the null owner.
        return (ImageGeoTagMapsFragment) field(null, GalMainActivity.class, "imageMapFragment");
    }

    /** The markers the map shows. */
    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) throws Exception {
        // Reads the map's private markers list, in the order the markers were added; tests index
        // its last entries to find newly added ones.
        return (List<Marker>) field(map, GoogleMap.class, "markers");
    }

    static GoogleMap mapOf(ImageGeoTagMapsFragment fragment) throws Exception {
        return (GoogleMap) field(fragment, ImageGeoTagMapsFragment.class, "mMap");
    }

    static LatLng camera(GoogleMap map) {
        return map.getCameraPosition().target;
    }

    static View mapView(View root) {
        View map = root.findViewById(R.id.map);
        // When the map container is a ViewGroup, touches go to its first child, the view that
        // handles map gestures.
        return map instanceof ViewGroup ? ((ViewGroup) map).getChildAt(0) : map;
    }

    /**
     * Sends down, a move to the midpoint, then up, 10 ms apart. Equal start and end points make a
     * tap; different ones make a drag.
     */
    static void touch(View view, float x, float y, float toX, float toY) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        TestDevice.settle();
    }

    /** Whether the cell's foreground, its selected badge, is drawn over a pixel of the view. */
    static boolean covered(FrameLayout cell, View view) {
        // Renders the cell twice, once with its foreground and once with it removed. Any pixel
        // that differs is painted by the foreground.
        Bitmap with = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap without = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(with));
        Drawable badge = cell.getForeground();
        cell.setForeground(null);
        cell.draw(new Canvas(without));
        // Puts the badge back so the cell looks the same after the check.
        cell.setForeground(badge);
        // getLeft through getBottom are relative to the view's parent and are used here as cell
        // coordinates. The scan stops at the first differing pixel.
        for (int x = view.getLeft(); x < view.getRight(); x++) {
            for (int y = view.getTop(); y < view.getBottom(); y++) {
                if (with.getPixel(x, y) != without.getPixel(x, y)) return true;
            }
        }
        return false;
    }

    static void assertAt(double lat, double lng, LatLng at) {
        // A tolerance of 1e-3 degrees allows for rounding in the EXIF rationals, for example 3.7
        // stored as minutes.
        assertEquals(lat, at.latitude, 1e-3);
        assertEquals(lng, at.longitude, 1e-3);
    }

    /** The map tab with its markers loaded through the reload button. */
    static ImageGeoTagMapsFragment loaded(GalMainActivity gallery) throws Exception {
        // Pressing the reload button starts the marker load, and three simulated seconds let it
        // finish.
        TestDevice.press(gallery.findViewById(R.id.fab_reload));
        wait(3);
        return mapTab();
    }

    static int pages(GeoTaggedImageViewActivity viewer) throws Exception {
        // The pager adapter's count is the number of photos the viewer still shows.
        return ((android.support.v4.view.PagerAdapter) field(viewer, GeoTaggedImageViewActivity.class, "adapter")).getCount();
    }

    static TextView text(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case, so
        // several may match; the last one in traversal order is used.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(found.size() - 1);
    }

    static String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the marker under the camera: the photos a and b sit there. */
    static AlertDialog tapMarkerAtCentre(ImageGeoTagMapsFragment map) throws Exception {
        View view = mapView(map.getView());
        // A tap on one point near the centre, where the camera rests on the fix shared by a and b.
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f - 10, view.getWidth() / 2f, view.getHeight() / 2f - 10);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void mapTabAsksForLocationThenMarksEachGeotaggedPhotoOnly() throws Exception {
        // Denying first makes the gallery ask for both permissions when it opens.
        shadowOf(app).denyPermissions(LOCATION);
        GalMainActivity gallery = gallery();
        assertTrue(Arrays.asList(shadowOf(gallery).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(LOCATION)));

        shadowOf(app).grantPermissions(LOCATION);
        // The two zeros report both permissions as granted.
        answer(gallery, LOCATION, 0, 0);
        ImageGeoTagMapsFragment map = loaded(gallery);

        List<Marker> markers = markers(mapOf(map));
        // Three markers, one per tagged photo; c has none.
        assertEquals(3, markers.size());
        HashSet<String> names = new HashSet<>();
        for (Marker marker : markers) {
            names.add(marker.getTitle());
            // Markers are titled with the file name; every marker except d's sits on the shared
            // fix.
            if (marker.getTitle().equals("d.jpg")) assertAt(40.41667, -3.7, marker.getPosition());
            else assertAt(48.85, 2.35, marker.getPosition());
        }
        assertEquals(new HashSet<>(Arrays.asList("a.jpg", "b.jpg", "d.jpg")), names);
    }

    @Test
    public void markerTapShowsDetailsAndStepsToTheEnds() throws Exception {
        // Only b gets a user comment, so the dialog shows "Picnic" for b and "Not Available" for
        // a.
        ExifInterface exif = new ExifInterface(b.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_USER_COMMENT, "Picnic");
        exif.saveAttributes();
        b.setLastModified(2000);
        ImageGeoTagMapsFragment map = loaded(gallery());
        // a and b share one spot; the dialog opens on b.
        AlertDialog dialog = tapMarkerAtCentre(map);

        assertTrue(dialog.isShowing());
        assertEquals("b.jpg", shown(dialog, R.id.textview_name));
        assertEquals("Picnic", shown(dialog, R.id.textview_event_name));
        assertEquals("image/jpeg", shown(dialog, R.id.textview_mime_type));
        // The size is the byte length divided by 1024 with integer division, followed by " KB".
        assertEquals(b.length() / 1024 + " KB", shown(dialog, R.id.textview_size));
        assertEquals("64", shown(dialog, R.id.textview_width));
        assertEquals("48", shown(dialog, R.id.textview_height));
        assertEquals(b.getAbsolutePath(), shown(dialog, R.id.textview_path));
        assertEquals(DateFormatter.formatDate(2000) + "", shown(dialog, R.id.textview_created_on));

        dialog.findViewById(R.id.imageView_prev).performClick();
        assertEquals("a.jpg", shown(dialog, R.id.textview_name));
        assertEquals("Not Available", shown(dialog, R.id.textview_event_name));
        // At the first photo, prev shows a toast and stays on a.
        dialog.findViewById(R.id.imageView_prev).performClick();
        assertEquals("You are on first photo", ShadowToast.getTextOfLatestToast());
        assertEquals("a.jpg", shown(dialog, R.id.textview_name));
        // Two nexts go a → b → d, and one more shows the last-photo toast and stays on d.
        dialog.findViewById(R.id.imageView_next).performClick();
        dialog.findViewById(R.id.imageView_next).performClick();
        assertEquals("d.jpg", shown(dialog, R.id.textview_name));
        dialog.findViewById(R.id.imageView_next).performClick();
        assertEquals("You are on last photo", ShadowToast.getTextOfLatestToast());
        assertEquals("d.jpg", shown(dialog, R.id.textview_name));
    }

    @Test
    public void seeAllOpensThePhotoWhoseMenuTrashesOrUndoes() throws Exception {
        GalMainActivity gallery = gallery();
        AlertDialog dialog = tapMarkerAtCentre(loaded(gallery));
        // The positive button opens the viewer for the photos at this spot and beyond, starting at
        // b.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.settle();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(GeoTaggedImageViewActivity.class.getName(), intent.getComponent().getClassName());

        GeoTaggedImageViewActivity viewer = Robolectric.buildActivity(GeoTaggedImageViewActivity.class, intent).setup().get();
        TestDevice.settle();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // The viewer opens on b, index 1 of three pages.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pages(viewer));

        // Delete with the box checked: b goes to the trash.
        View menu = viewer.findViewById(R.id.gooey_menu);
        // The floating menu may be hidden; tapping the pager shows it.
        if (!menu.isShown()) TestDevice.press(viewer.findViewById(R.id.viewPager));
        TestDevice.press(text(menu, "+"));
        TestDevice.press(text(menu, "Delete"));
        View askRoot = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Tapping the checkbox text ticks the box, so the delete moves the file to the trash
        // instead of removing it.
        TestDevice.press(text(askRoot, "You will be able to recover this file from trash!"));
        TestDevice.press(text(askRoot, "Yes,delete it!"));
        TestDevice.settle();
        assertFalse(b.exists());
        // The trash copy's name ends in "_b.jpg", with something in front of the original name.
        assertTrue(new File(AppConstants.trashPath).list()[0].endsWith("_b.jpg"));
        assertEquals(2, pages(viewer));

        // Delete d, then a, with the box unchecked: d goes for good, undo brings a back.
        for (int i = 0; i < 2; i++) {
            // Without ticking the box: the first pass deletes d, which the pager shows after b is
            // gone, and the second deletes a.
            text(menu, "+").performClick();
            text(menu, "Delete").performClick();
            text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes,delete it!").performClick();
            TestDevice.settle();
        }
        assertFalse(d.exists());
        // No pages are left once all three photos have been deleted.
        assertEquals(0, pages(viewer));
        text(menu, "+").performClick();
        text(menu, "Details").performClick();
        // "Yes" inside coordinate_root is the undo action; it brings back a, the last deletion.
        text(viewer.findViewById(R.id.coordinate_root), "Yes").performClick();
        // Eleven seconds lets every delayed task on the main looper run, so the test checks the
        // state after the undo window has closed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, pages(viewer));
        assertTrue(a.exists());
        // The trash holds only b: d was deleted for good, and a was restored rather than trashed.
        assertEquals(1, new File(AppConstants.trashPath).list().length);
    }

    @Test
    public void newPhotoShowsReloadCardAndReloadBringsItsMarker() throws Exception {
        GalMainActivity gallery = gallery();
        ImageGeoTagMapsFragment map = loaded(gallery);
        View card = gallery.findViewById(R.id.cardview_refresh);
        assertEquals(View.GONE, card.getVisibility());

        // 51 + 30/60 = 51.5 north and 7/60 = 0.11667 west.
        File e = tagged("e.jpg", "51/1,30/1,0/1", "N", "0/1,7/1,0/1", "W", 5000);
        // Announcing the new file through the media store provider is what makes the reload card
        // appear.
        mediastore.MediaStoreProvider.announce(app, e);
        TestDevice.settle();
        assertEquals(View.VISIBLE, card.getVisibility());

        TestDevice.press(card);
        wait(3);
        assertEquals(View.GONE, card.getVisibility());
        List<Marker> markers = markers(mapOf(map));
        assertEquals(4, markers.size());
        // A reload appends new markers, so e, the newest, comes after a, b and d.
        assertEquals("e.jpg", markers.get(3).getTitle());
        assertAt(51.5, -0.11667, markers.get(3).getPosition());
    }

    @Test
    public void leavingDuringAReloadAndComingBackLoadsEveryMarker() throws Exception {
        // Forty more tagged photos make the load long enough that it is still running when the
        // screen leaves.
        for (int i = 0; i < 40; i++) tagged("m" + i + ".jpg", "48/1,51/1,0/1", "N", "2/1,21/1,0/1", "E", 1000);
        TestDevice.press(gallery().findViewById(R.id.fab_reload));
        // Runs the whole leave-and-return lifecycle while the reload is in progress.
        screen.pause().stop().restart().start().resume();
        wait(6);
        // 40 + a, b and d = 43: the reload neither loses nor duplicates markers across the
        // restart.
        assertEquals(43, markers(mapOf(mapTab())).size());
    }

    @Test
    public void currentPlaceItemInTheBarOffersLikelyPlacesAndMarksTheChosen() throws Exception {
        // The picker lists these two addresses by feature name, in this order.
        Places.found = Arrays.asList(place("Louvre", 48.8606, 2.3376), place("Tour Eiffel", 48.8584, 2.2945));
        GalMainActivity gallery = gallery();
        GoogleMap map = mapOf(mapTab());
        Menu bar = shadowOf(gallery).getOptionsMenu();
        MenuItem item = bar.findItem(R.id.action_current_location);
        assertTrue(item.isVisible());

        // Opens the current place picker from the options menu through the same path a tap would
        // take.
        gallery.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        TestDevice.settle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, picker.getListView().getCount());
        assertEquals("Tour Eiffel", picker.getListView().getItemAtPosition(1));
        shadowOf(picker).clickOnItem(1);
        TestDevice.settle();

        Marker chosen = markers(map).get(markers(map).size() - 1);
        assertEquals("Tour Eiffel", chosen.getTitle());
        assertEquals("Tour Eiffel street", chosen.getSnippet());
        assertAt(48.8584, 2.2945, chosen.getPosition());
        assertAt(48.8584, 2.2945, camera(map));
    }

    @Test
    public void myLocationButtonRecentresTheMap() throws Exception {
        GalMainActivity gallery = gallery();
        GoogleMap map = mapOf(mapTab());
        View view = mapView(mapTab().getView());
        assertAt(48.85, 2.35, camera(map));

        // A drag from (100, 200) to (300, 420) pans the camera away from the fix.
        touch(view, 100, 200, 300, 420);
        assertTrue(Math.abs(camera(map).latitude - 48.85) > 1e-3);

        // Taps 40 pixels in from the top right corner, where the my-location button sits, which
        // moves the camera back to the last fix.
        TestDevice.press(view, view.getWidth() - 40, 40);
        TestDevice.settle();
        assertAt(48.85, 2.35, camera(map));
    }

    @Test
    public void addGeotagWritesPlaceAndEventIntoEachPhotoThatThenShowsOnTheMap() throws Exception {
        Places.found = Arrays.asList(place("Tour Eiffel", 48.8584, 2.2945));
        GalMainActivity gallery = gallery();
        // The gallery's fab opens the add-geotag screen, and that screen's fab asks for photos to
        // tag.
        TestDevice.press(gallery.findViewById(R.id.fab));
        Intent open = shadowOf(gallery).getNextStartedActivity();
        ImageAddGeoTagMapsActivity add = Robolectric.buildActivity(ImageAddGeoTagMapsActivity.class, open).setup().get();
        TestDevice.settle();

        TestDevice.press(add.findViewById(R.id.fab));
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(AlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The picked photos come back in the "images" extra, c first and a second.
        ArrayList<ImageItem> picked = new ArrayList<>(Arrays.asList(new ImageItem(1, "c.jpg", c.getPath(), true),
                new ImageItem(2, "a.jpg", a.getPath(), true)));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", picked));
        TestDevice.settle();
        GridView grid = add.findViewById(R.id.grid_view_album_select);
        assertEquals(2, grid.getAdapter().getCount());
        // Cell 1 holds a. Its selected badge is drawn as the cell foreground and must leave the
        // close button visible.
        FrameLayout cell = (FrameLayout) grid.getChildAt(1);
        View close = cell.findViewById(R.id.imageview_close);
        assertNotNull(cell.getForeground());
        assertFalse("the selected badge covers the close button", covered(cell, close));
        // Closing a removes it from the list, so only c gets tagged below and a keeps no comment.
        TestDevice.press(close);
        assertEquals(1, grid.getAdapter().getCount());

        // A drag moves the map and fills the position fields with its centre.
        TextView lat = add.findViewById(R.id.text_view_lat), lng = add.findViewById(R.id.text_view_lang);
        // The position fields start at the device's last fix.
        assertEquals(48.85, Double.parseDouble(lat.getText().toString()), 1e-6);
        touch(mapView(add.getWindow().getDecorView()), 100, 200, 200, 300);
        // Dragging the map writes its new centre into the fields.
        assertTrue(Math.abs(Double.parseDouble(lat.getText().toString()) - 48.85) > 1e-4);

        MenuItem item = shadowOf(add).getOptionsMenu().findItem(R.id.action_current_location);
        add.onOptionsItemSelected(item);
        TestDevice.settle();
        // Picking the first geocoder place fills the fields with its exact coordinates, shown as
        // plain decimals.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        TestDevice.settle();
        assertEquals("48.8584", lat.getText().toString());
        assertEquals("2.2945", lng.getText().toString());

        TestDevice.press(add.findViewById(R.id.text_view_save));
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edittext_event_name)).setText("Eiffel day");
        // The event name goes into each photo's user comment, next to the GPS tags, and the screen
        // then finishes.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.settle();
        assertTrue(add.isFinishing());

        ExifInterface exif = new ExifInterface(c.getAbsolutePath());
        float[] at = new float[2];
        assertTrue(exif.getLatLong(at));
        assertEquals(48.8584, at[0], 1e-4);
        assertEquals(2.2945, at[1], 1e-4);
        assertEquals("Eiffel day", exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
        // a was removed before saving, so it still has no user comment.
        assertNull(new ExifInterface(a.getAbsolutePath()).getAttribute(ExifInterface.TAG_USER_COMMENT));

        List<Marker> markers = markers(mapOf(loaded(gallery)));
        // The reload shows a, b and d plus c, now tagged at the chosen place.
        assertEquals(4, markers.size());
        boolean shown = false;
        for (Marker marker : markers) {
            if (marker.getTitle().equals("c.jpg")) {
                assertAt(48.8584, 2.2945, marker.getPosition());
                shown = true;
            }
        }
        assertTrue(shown);
    }

    @Test
    public void saveWithoutPhotoOrEventNameSaysSoAndWritesNothing() throws Exception {
        ImageAddGeoTagMapsActivity add = Robolectric.buildActivity(ImageAddGeoTagMapsActivity.class).setup().get();
        TestDevice.settle();
        // With no photo picked, save shows a toast and opens no name dialog.
        add.findViewById(R.id.text_view_save).performClick();
        assertEquals("Please add photo", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Picking one photo makes save ask for an event name.
        add.findViewById(R.id.fab).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        ArrayList<ImageItem> picked = new ArrayList<>(Arrays.asList(new ImageItem(1, "c.jpg", c.getPath(), true)));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", picked));
        // The length and the modified time are recorded so the test can show the file was not
        // rewritten.
        long length = c.length();
        add.findViewById(R.id.text_view_save).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with the name field left empty gives the "Please enter event name" toast,
        // writes nothing and keeps the screen open.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.settle();
        assertEquals("Please enter event name", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertFalse(new ExifInterface(c.getAbsolutePath()).getLatLong(new float[2]));
        // Unchanged length, no GPS tags and the original time 3000 show the file was left
        // untouched.
        assertEquals(length, c.length());
        assertEquals(3000, c.lastModified());
    }
}
