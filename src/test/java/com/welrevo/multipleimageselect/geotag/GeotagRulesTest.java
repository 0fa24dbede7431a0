/*
 * Checks the geotag rules: how coordinates are turned into EXIF degree, minute and second text,
 * the write and read-back of a tag, the gallery map tab's branches on a permission result, how the
 * add screen asks for location, and the cap on the place picker. Every test runs with
 * MapJobsTest.Places as a shadow and uses MapJobsTest's device setup, LOCATION permissions, answer
 * and place helpers. addScreen builds the add-geotag activity and settles, so its permission
 * request has already happened when a test starts.
 */
package com.welrevo.multipleimageselect.geotag;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.welrevo.multipleimageselect.GalMainActivity;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.TestDevice;
import com.welrevo.multipleimageselect.activities.ImageAddGeoTagMapsActivity;
import com.welrevo.multipleimageselect.activities.ImageAddGeoTagMapsActivity.GpsCoordinateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.welrevo.multipleimageselect.geotag.MapJobsTest.LOCATION;
import static com.welrevo.multipleimageselect.geotag.MapJobsTest.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapJobsTest.Places.class)
public class GeotagRulesTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        // MapJobsTest.device prepares the device and returns the application, whose shadow then
        // grants or denies LOCATION for each test.
        app = MapJobsTest.device();
    }

    static ImageAddGeoTagMapsActivity addScreen() throws Exception {
        ImageAddGeoTagMapsActivity add = Robolectric.buildActivity(ImageAddGeoTagMapsActivity.class).setup().get();
        TestDevice.settle();
        return add;
    }

    @Test
    public void coordinateTextIsUnsignedDegreesMinutesAndThousandthsOfSecondsWithItsRefLetter() {
        // -73.9875 drops its sign: 73 degrees, 0.9875 × 60 = 59.25 minutes gives 59, and 0.25 × 60
        // = 15 seconds gives 15000/1000. For 10.25: 10 degrees, 15 minutes, 0 seconds. For 0.0001:
        // 0.006 minutes gives 0, and 0.36 seconds gives 360/1000. Zero counts as N and E;
        // negatives give S and W.
        assertEquals("73/1,59/1,15000/1000,", GpsCoordinateFormat.toDmsString(-73.9875));
        assertEquals("10/1,15/1,0/1000,", GpsCoordinateFormat.toDmsString(10.25));
        assertEquals("0/1,0/1,360/1000,", GpsCoordinateFormat.toDmsString(0.0001));
        assertEquals("N", GpsCoordinateFormat.getLatitudeRef(0));
        assertEquals("S", GpsCoordinateFormat.getLatitudeRef(-0.5));
        assertEquals("E", GpsCoordinateFormat.getLongitudeRef(0));
        assertEquals("W", GpsCoordinateFormat.getLongitudeRef(-120));
    }

    @Test
    public void geotagWrittenIsReadBackAndUnreadableFilesFail() throws Exception {
        ImageAddGeoTagMapsActivity add = addScreen();
        ImageGeoTagMapsFragment map = new ImageGeoTagMapsFragment();
        File photo = TestDevice.photo("Trip", "s.jpg", 32, 32, 1000);
        // A freshly written photo carries no geotag, so the read returns null.
        assertNull(map.readGeoTag(photo.getPath()));

        // setGeoTag returns 0 on success. Seconds are stored in thousandths, roughly 2.8e-7
        // degrees per step, so the 1e-4 tolerance is generous.
        assertEquals(0, add.setGeoTag(photo.getPath(), new LatLng(-33.4489, -70.6693), "Andes"));
        LatLng read = map.readGeoTag(photo.getPath());
        assertEquals(-33.4489, read.latitude, 1e-4);
        assertEquals(-70.6693, read.longitude, 1e-4);

        File missing = new File(photo.getParent(), "gone.jpg");
        // A missing file and a file that is not a JPEG both return 1. The text file keeps its 11
        // bytes, so a failed write leaves it untouched.
        assertEquals(1, add.setGeoTag(missing.getPath(), read, "x"));
        assertNull(map.readGeoTag(missing.getPath()));
        File text = new File(photo.getParent(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a photo".getBytes());
        }
        assertEquals(1, add.setGeoTag(text.getPath(), read, "x"));
        assertEquals(11, text.length());
    }

    @Test
    public void mapTabPermissionResultBranches() throws Exception {
        shadowOf(app).denyPermissions(LOCATION);
        GalMainActivity gallery = MapJobsTest.gallery();
        View reload = gallery.findViewById(R.id.fab_reload);
        String reloading = "Please wait...Reloading started";

        // No answer, or another request code: still not permitted, so reload does not start.
        gallery.onRequestPermissionsResult(1, new String[0], new int[0]);
        shadowOf(app).grantPermissions(LOCATION);
        gallery.onRequestPermissionsResult(2, LOCATION, new int[]{0, 0});
        shadowOf(app).denyPermissions(LOCATION);
        reload.performClick();
        // The toast may be null if none has been shown yet.
        assertTrue(ShadowToast.getTextOfLatestToast() == null || !ShadowToast.getTextOfLatestToast().equals(reloading));

        // Denied with a rationale to show: the toast, no settings dialog.
        for (String permission : LOCATION) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // While the rationale can still be shown, a denial only toasts, so no alert dialog exists.
        gallery.onRequestPermissionsResult(1, LOCATION, new int[]{-1, -1});
        assertEquals("You need to accept permission to see photos on map", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Denied for good: the dialog leads to the app's settings.
        for (String permission : LOCATION) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        // With no rationale left, the denial is treated as permanent, and the dialog's positive
        // button opens this app's settings page.
        gallery.onRequestPermissionsResult(1, LOCATION, new int[]{-1, -1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions Required", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.settle();
        Intent settings = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());

        // Granted: reload starts.
        shadowOf(app).grantPermissions(LOCATION);
        gallery.onRequestPermissionsResult(1, LOCATION, new int[]{0, 0});
        reload.performClick();
        assertEquals(reloading, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapTabAsksNoMoreOnReturnAfterDenialButTakesALaterGrant() throws Exception {
        shadowOf(app).denyPermissions(LOCATION);
        ActivityController<GalMainActivity> screen = Robolectric.buildActivity(GalMainActivity.class, new Intent()).setup();
        for (String permission : LOCATION) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // After a denial with rationale, returning to the screen must not ask again, which the
        // missing started-for-result intent shows; a later grant is still picked up on the next
        // resume.
        MapJobsTest.answer(screen.get(), LOCATION, -1, -1);
        screen.pause().stop().restart().start().resume();
        TestDevice.settle();
        assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(LOCATION);
        screen.pause().stop().restart().start().resume();
        screen.get().findViewById(R.id.fab_reload).performClick();
        assertEquals("Please wait...Reloading started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addScreenAsksOnceOnDenialAgainForCurrentPlaceAndCentresOnGrant() throws Exception {
        shadowOf(app).denyPermissions(LOCATION);
        ImageAddGeoTagMapsActivity add = addScreen();
        TextView lat = add.findViewById(R.id.text_view_lat);
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        // The add screen asks for the first LOCATION permission on create and shows 0.0 until it
        // gets a position.
        assertEquals(LOCATION[0], asked.requestedPermissions[0]);
        assertEquals("0.0", lat.getText().toString());

        MapJobsTest.answer(add, new String[]{LOCATION[0]}, -1);
        // A denial does not ask again: the last request is still the same object.
        assertSame(asked, shadowOf(add).getLastRequestedPermission());

        // The current-location item asks again, and once the grant arrives the map centres on the
        // device's position, so the latitude reads 48.85.
        add.onOptionsItemSelected(shadowOf(add).getOptionsMenu().findItem(R.id.action_current_location));
        shadowOf(app).grantPermissions(LOCATION);
        MapJobsTest.answer(add, new String[]{LOCATION[0]}, 0);
        TestDevice.settle();
        assertEquals("48.85", lat.getText().toString());
    }

    @Test
    public void placeListOffersAtMostFiveLikelyPlaces() throws Exception {
        ImageAddGeoTagMapsActivity add = addScreen();
        ArrayList<android.location.Address> seven = new ArrayList<>();
        // Seven places with latitudes 48.0 to 48.6. Lists of 7 and 2 give pickers of min(size, 5),
        // which is 5 and 2.
        for (int i = 0; i < 7; i++) seven.add(place("Place " + i, 48 + i / 10.0, 2));
        for (int size : new int[]{7, 2}) {
            MapJobsTest.Places.found = seven.subList(0, size);
            add.onOptionsItemSelected(shadowOf(add).getOptionsMenu().findItem(R.id.action_current_location));
            TestDevice.settle();
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(Math.min(size, 5), picker.getListView().getCount());
            picker.dismiss();
        }
    }
}
