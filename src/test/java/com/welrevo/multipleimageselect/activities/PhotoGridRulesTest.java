/*
 * Edge rules under the photo grid flows, driven through the static helpers of PhotoGridJobsTest:
 * how selection starts and ends, how list mode sizes photos, how zips are named and when they
 * fail, where trash stops, how the timed undo after a delete behaves, how the zip list prints
 * sizes, and how the album screen falls back to app settings when no rationale is shown. Each test
 * starts from TestDevice.setUp with two photos in Trips. new.jpg is newer, so it sits at position
 * 0 and old.jpg at position 1.
 */
package com.welrevo.multipleimageselect.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.TestDevice;
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.models.ImageItem;
import com.welrevo.multipleimageselect.sqliteroom.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import static com.welrevo.multipleimageselect.activities.PhotoGridJobsTest.action;
import static com.welrevo.multipleimageselect.activities.PhotoGridJobsTest.album;
import static com.welrevo.multipleimageselect.activities.PhotoGridJobsTest.awaitDialog;
import static com.welrevo.multipleimageselect.activities.PhotoGridJobsTest.grid;
import static com.welrevo.multipleimageselect.activities.PhotoGridJobsTest.find;
import static com.welrevo.multipleimageselect.activities.PhotoGridJobsTest.mode;
import static com.welrevo.multipleimageselect.activities.PhotoGridJobsTest.press;
import static com.welrevo.multipleimageselect.activities.PhotoGridJobsTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules and error paths under the photo grid jobs: selection, zip, trash, undo, sizes, permission. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGridRulesTest {

    private File old, newest;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp(true);
        old = TestDevice.photo("Trips", "old.jpg", 40, 30, 1_000_000_000_000L);
        // 640 px wide, so list mode has to scale it down to the row, while old.jpg at 40 px stays
        // narrower than the row.
        newest = TestDevice.photo("Trips", "new.jpg", 640, 480, 1_300_000_000_000L);
    }

    private static int count(ImageSelectActivity photos) {
        // Number of items the grid's adapter currently holds.
        return grid(photos).getAdapter().getCount();
    }

    @Test
    public void deselectingTheLastEndsSelectionAndTapsOpenTheViewerAgain() throws Exception {
        ImageSelectActivity photos = album("Trips");
        GridView grid = select(photos, 0);
        // The action mode is already open, so this long press neither adds item 1 nor removes item
        // 0.
        grid.getChildAt(1).performLongClick(); // a second long press does not toggle
        assertEquals("1 selected", mode(photos).getTitle());
        // Deselecting the only selected item closes the action mode, and mode returns null.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertNull(mode(photos));
        // With no selection, a tap opens the viewer at that position with the whole list; item 1
        // of the list is old.jpg.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent view = shadowOf(photos).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(1, view.getIntExtra("position", -1));
        assertEquals(old.getPath(), ((ImageItem) view.getParcelableArrayListExtra("images").get(1)).path);
    }

    @Test
    public void listModeScalesWidePhotosToTheRowAndKeepsNarrowOnes() throws Exception {
        ActivityController<ImageSelectActivity> c = Robolectric.buildActivity(ImageSelectActivity.class, new Intent().putExtra("album", "Trips")).create();
        // The switch to list mode happens after create but before the first load, so the first
        // layout is already in one column.
        c.get().findViewById(R.id.fab).performClick(); // before the first load
        ImageSelectActivity photos = c.start().postCreate(null).resume().visible().get();
        TestDevice.settle();
        GridView grid = grid(photos);
        int width = photos.getResources().getDisplayMetrics().widthPixels;
        // The border is 2 dp rounded to the nearest pixel: 2 px at density 1 and 4 px at density
        // 2.
        int border = (int) (2 * photos.getResources().getDisplayMetrics().density + 0.5f);
        ViewGroup.LayoutParams wide = grid.getChildAt(0).findViewById(R.id.image_view_image_select).getLayoutParams();
        // Wide photos take the row width less the border.
        assertEquals(width - border, wide.width);
        // The height keeps the integer percentage of the width that remains. On a 320 px screen
        // (density 1): (640 - 320) * 100 / 640 = 50, so 100 - 50 = 50, and 480 * 50 / 100 = 240,
        // minus a 2 px border gives 238.
        assertEquals(480 * (100 - (640 - width) * 100 / 640) / 100 - border, wide.height);
        ViewGroup.LayoutParams narrow = grid.getChildAt(1).findViewById(R.id.image_view_image_select).getLayoutParams();
        // Narrow photos get the full row width, and their own height of 30 is kept.
        assertEquals(width, narrow.width);
        assertEquals(30, narrow.height);
    }

    @Test
    public void zipIsNamedByTimeAndFirstIdWithBareNamesAndNoCreatesNone() throws Exception {
        ImageSelectActivity photos = album("Trips");
        select(photos, 1, 0);
        action(photos, R.id.menu_item_zip_image);
        // Declining ends the selection and creates no zip folder at all.
        press(ShadowDialog.getLatestDialog(), "No");
        awaitDialog("Cancelled!");
        assertNull(mode(photos));
        assertFalse(new File(AppConstants.zipFolder).exists());

        select(photos, 1, 0);
        // The name uses the id of the photo at position 0 (new.jpg) after a timestamp of digits,
        // even though position 1 was selected first.
        long firstId = ((ImageItem) grid(photos).getAdapter().getItem(0)).id;
        action(photos, R.id.menu_item_zip_image);
        press(ShadowDialog.getLatestDialog(), "Yes");
        awaitDialog("Created!");
        File[] zips = new File(AppConstants.zipFolder).listFiles();
        assertTrue(zips[0].getName().matches("\\d+_" + firstId + "\\.zip"));
        try (ZipFile zip = new ZipFile(zips[0])) {
            assertTrue(zip.getEntry("new.jpg") != null && zip.getEntry("old.jpg") != null);
        }

        select(photos, 1, 0);
        // A selected file removed before zipping makes the zip report "Failed!".
        assertTrue(old.delete());
        action(photos, R.id.menu_item_zip_image);
        press(ShadowDialog.getLatestDialog(), "Yes");
        awaitDialog("Failed!");
    }

    @Test
    public void trashStopsAtAGoneFileAndKeepsRowsOfTheMovedOnes() throws Exception {
        ImageSelectActivity photos = album("Trips");
        select(photos, 0, 1);
        // Positions 0 and 1 are newest and old. old.jpg is removed after selection, so trashing
        // moves newest, stops at old and reports "Unable to trash".
        assertTrue(old.delete());
        action(photos, R.id.menu_item_delete_image);
        press(ShadowDialog.getLatestDialog(), "You will be able to recover this file from trash!");
        press(ShadowDialog.getLatestDialog(), "Yes,delete it!");
        assertEquals("Unable to trash", ShadowToast.getTextOfLatestToast());
        File[] trashed = new File(AppConstants.trashPath).listFiles();
        assertEquals(1, trashed.length);
        // The photo already moved keeps its database row under its trash file name.
        assertEquals(newest.getPath(), AppDatabase.getInstance(photos).trashDao().findByTempFileName(trashed[0].getName()).getPath());
    }

    /**
     * Deletes newest without choosing trash. The grid drops to one item but the file stays on disk
     * while the undo prompt is held.
     */
    private ImageSelectActivity deleteWithUndo() throws Exception {
        ImageSelectActivity photos = album("Trips");
        select(photos, 0);
        action(photos, R.id.menu_item_delete_image);
        press(ShadowDialog.getLatestDialog(), "Yes,delete it!");
        assertEquals(1, count(photos));
        assertTrue(newest.exists());
        return photos;
    }

    @Test
    public void undoYesPutsBackAndCancelLeavesThem() throws Exception {
        ImageSelectActivity photos = deleteWithUndo();
        // Tapping "Yes" on the undo prompt puts the photo back unselected. Eleven seconds later it
        // still exists and no trash folder was made.
        find(photos.getWindow().getDecorView(), "Yes").performClick();
        assertEquals(2, count(photos));
        assertFalse(((ImageItem) grid(photos).getAdapter().getItem(0)).isSelected);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(newest.exists());
        assertFalse(new File(AppConstants.trashPath).exists());

        select(photos, 0, 1);
        action(photos, R.id.menu_item_delete_image);
        // Declining the delete confirmation removes nothing and reports "Cancelled!".
        press(ShadowDialog.getLatestDialog(), "No,cancel plz!");
        awaitDialog("Cancelled!");
        assertEquals(2, count(photos));
        assertTrue(newest.exists() && old.exists());
    }

    @Test
    public void undoTimeoutOrLeavingDeletesTheHeldFiles() throws Exception {
        ImageSelectActivity photos = deleteWithUndo();
        // The held file still exists after 9 seconds and is gone by 11. The undo prompt is
        // dismissed, and no trash folder exists, because the file was deleted outright.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertTrue(newest.exists());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(newest.exists());
        assertNull(find(photos.getWindow().getDecorView(), "Do yo want to undo this action?"));
        assertFalse(new File(AppConstants.trashPath).exists()); // deleted for good, not trashed

        // A fresh new.jpg at the same time so position 0 is again the one deleted.
        newest = TestDevice.photo("Trips", "new.jpg", 64, 48, 1_300_000_000_000L);
        photos = deleteWithUndo();
        // Leaving the screen deletes the held file at once and leaves the unselected old.jpg
        // alone.
        photos.onBackPressed();
        assertFalse(newest.exists());
        assertTrue(old.exists());
    }

    @Test
    public void zipListShowsSizesInWholeKbOrMbAndSkipsNomedia() throws Exception {
        File folder = new File(AppConstants.zipFolder);
        folder.mkdirs();
        // setLength makes each file exactly that many bytes. The texts truncate to whole units:
        // 500 / 1024 is 0 KB, 1048575 / 1024 is 1023 KB, and 1572864 bytes is 1.5 MB, shown as 1
        // MB.
        long[] sizes = {500, 1_048_575, 1_572_864};
        for (long size : sizes) {
            try (RandomAccessFile file = new RandomAccessFile(new File(folder, size + ".zip"), "rw")) {
                file.setLength(size);
            }
        }
        // A .nomedia file in the folder must not get a row.
        new File(folder, ".nomedia").createNewFile();
        ZipActivity list = PhotoGridJobsTest.start(ZipActivity.class, new Intent());
        View decor = list.getWindow().getDecorView();
        String[] texts = {"0 KB", "1023 KB", "1 MB"};
        for (int i = 0; i < sizes.length; i++) {
            View name = find(decor, sizes[i] + ".zip");
            assertEquals(texts[i], ((TextView) ((View) name.getParent()).findViewById(R.id.textview_size)).getText().toString());
        }
        assertNull(find(decor, ".nomedia"));
    }

    @Test
    public void albumScreenAsksAndSendsToSettingsWhenNoRationaleIsShown() throws Exception {
        // With no rationale set to show, a denial leads to the force text and a settings button
        // instead of another request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlbumSelectActivity albums = PhotoGridJobsTest.start(AlbumSelectActivity.class, new Intent().putExtra("limit", 20));
        String[] asked = shadowOf(albums).getLastRequestedPermission().requestedPermissions;
        albums.onRequestPermissionsResult(1000, asked, new int[]{PackageManager.PERMISSION_DENIED});
        View decor = albums.getWindow().getDecorView();
        assertNotNull(find(decor, albums.getString(R.string.permission_force)));
        // The settings button opens this app's details page in system settings, addressed by a
        // package: Uri, and the album grid stays INVISIBLE.
        find(decor, albums.getString(R.string.permission_settings)).performClick();
        Intent settings = shadowOf(albums).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + albums.getPackageName(), settings.getDataString());
        assertEquals(View.INVISIBLE, albums.findViewById(R.id.grid_view_album_select).getVisibility());
    }
}
