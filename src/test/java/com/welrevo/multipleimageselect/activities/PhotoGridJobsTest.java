/*
 * End-to-end Robolectric tests of the photo grid flows. Each screen is built from the intent the
 * previous screen really sent: album list, then photo grid, then selection through the contextual
 * action mode, and then the share, zip, delete and permission paths. setUp writes three photos in
 * two albums with distinct modified times, so order assertions are exact. The static helpers here
 * are also used by PhotoGridRulesTest. They settle after any step that starts loader or zip
 * threads, and they read the activity's private actionMode field through reflection to check the
 * selection title.
 */
package com.welrevo.multipleimageselect.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.solnozo.memories.android.MainActivity;
import com.welrevo.multipleimageselect.GalMainActivity;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.TestDevice;
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.helpers.PullToRefresh.CircleRefreshLayout;
import com.welrevo.multipleimageselect.models.ImageItem;
import com.welrevo.multipleimageselect.sqliteroom.AppDatabase;
import com.welrevo.multipleimageselect.sqliteroom.model.TrashEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10 jobs 1-5 and 11: the photo grid screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGridJobsTest {

    /**
     * old and newest are in the Trips album and mid is in Pets, so Trips holds two photos and the
     * whole device holds three.
     */
    private File old, mid, newest;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp(true);
        // Modified times rise from old to mid to newest, which fixes every newest-first order
        // checked below.
        old = TestDevice.photo("Trips", "old.jpg", 40, 30, 1_000_000_000_000L);
        newest = TestDevice.photo("Trips", "new.jpg", 60, 40, 1_300_000_000_000L);
        mid = TestDevice.photo("Pets", "cat.jpg", 30, 30, 1_200_000_000_000L);
    }

    /** Builds the screen from the intent the app sent and lets its loader finish. */
    static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        // setup drives the activity through create, start, resume and visible; settle then lets
        // its loader fill the grid.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestDevice.settle();
        return activity;
    }

    /**
     * Takes the next started activity off the shadow's queue, checks its target class and returns
     * the intent, so the caller can build that screen from exactly what the app sent.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static GridView grid(Activity screen) {
        return screen.findViewById(R.id.grid_view_image_select);
    }

    /**
     * The paths of the adapter's items in adapter order, which is the order shown on screen.
     */
    private static String[] paths(Activity screen) {
        GridView view = grid(screen);
        String[] out = new String[view.getAdapter().getCount()];
        for (int i = 0; i < out.length; i++) out[i] = ((ImageItem) view.getAdapter().getItem(i)).path;
        return out;
    }

    /**
     * Returns null once no selection is active; the rules tests assert on that.
     */
    static ActionMode mode(ImageSelectActivity photos) throws Exception {
        Field f = ImageSelectActivity.class.getDeclaredField("actionMode");
        f.setAccessible(true);
        return (ActionMode) f.get(photos);
    }

    /** Long-presses the first position, then taps the others, as the user selects. */
    static GridView select(ImageSelectActivity photos, int... positions) throws Exception {
        GridView grid = grid(photos);
        // The long press opens the action mode with the first item selected; the taps that follow
        // toggle the others.
        grid.getChildAt(positions[0]).performLongClick();
        for (int i = 1; i < positions.length; i++) grid.performItemClick(grid.getChildAt(positions[i]), positions[i], positions[i]);
        return grid;
    }

    static void action(ImageSelectActivity photos, int id) throws Exception {
        // Fails if the menu has no enabled item with this id; the idle then shows any dialog the
        // action posted.
        assertTrue(mode(photos).getMenu().performIdentifierAction(id, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The photo grid as AlbumSelectActivity opens it for one album. */
    static ImageSelectActivity album(String name) throws Exception {
        // The limit extra of 20 keeps the selection cap out of the way of these tests.
        return start(ImageSelectActivity.class, new Intent().putExtra("album", name).putExtra("limit", 20));
    }

    /** The shown view (dialog, snackbar, row) whose text is the given one. */
    static View find(View root, String text) {
        // Depth-first search that compares the whole text; it returns the first match in child
        // order, or null when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void press(Dialog dialog, String text) {
        // After the tap, 200 ms of main looper time pass, so work the dialog posts with a delay
        // runs before the next step.
        TestDevice.press(find(dialog.getWindow().getDecorView(), text));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Waits (for the zip thread) until the latest dialog shows the text. */
    static Dialog awaitDialog(String text) throws Exception {
        // Up to 50 settle rounds, roughly 10 seconds of wall time, before failing; the dialog must
        // be both showing and contain the text.
        for (int i = 0; i < 50; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) return dialog;
            TestDevice.settle();
        }
        throw new AssertionError("no dialog " + text);
    }

    @Test
    public void browseAlbumsPhotosLayoutAndRefresh() throws Exception {
        GalMainActivity gallery = start(GalMainActivity.class, new Intent().putExtra("limit", 20));
        // A real tap on the photos button; the album screen starts only after the main looper
        // advances, so 300 ms of looper time pass before the next started activity is read.
        TestDevice.press(gallery.findViewById(R.id.rippleViewPhotos));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AlbumSelectActivity albums = start(AlbumSelectActivity.class, next(gallery, AlbumSelectActivity.class));
        GridView albumGrid = albums.findViewById(R.id.grid_view_album_select);
        // Three entries: the all-photos entry, Trips and Pets.
        assertEquals(3, albumGrid.getAdapter().getCount());
        // Position 1 is Trips, as the next assertion checks; position 0 is the all-photos entry
        // used at the end.
        albumGrid.performItemClick(null, 1, 1);
        Intent trips = next(albums, ImageSelectActivity.class);
        assertEquals("Trips", trips.getStringExtra("album"));
        ImageSelectActivity photos = start(ImageSelectActivity.class, trips);
        // Newest first: new.jpg comes before old.jpg.
        assertEquals(newest.getPath(), paths(photos)[0]);
        assertEquals(2, paths(photos).length);
        // The title shows the album name followed by its photo count.
        assertEquals("Trips (2)", photos.getActionBar().getTitle());

        // The button switches the grid to one column (list) and back.
        GridView grid = grid(photos);
        assertEquals(3, grid.getNumColumns());
        // Each thumbnail is a third of the screen width with integer division; a 1080 px screen
        // gives 360 px cells.
        int third = photos.getResources().getDisplayMetrics().widthPixels / 3;
        assertEquals(third, grid.getChildAt(0).findViewById(R.id.image_view_image_select).getLayoutParams().width);
        TestDevice.press(photos.findViewById(R.id.fab));
        TestDevice.settle();
        assertEquals(1, grid.getNumColumns());
        photos.findViewById(R.id.fab).performClick();
        TestDevice.settle();
        assertEquals(3, grid.getNumColumns());

        // A photo saved without telling the store appears after a pull to refresh.
        TestDevice.photo("Trips", "later.jpg", 20, 20, 1_400_000_000_000L);
        CircleRefreshLayout refresh = photos.findViewById(R.id.circleRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A drag that starts 10 px from the top and ends 490 px lower, with every event at the
        // same time; the 2000 ms idle that follows lets the refresh animation and the reload run.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        TestDevice.settle();
        assertEquals(3, paths(photos).length);
        assertTrue(paths(photos)[0].endsWith("later.jpg"));
        // A media change reloads; the shown list changes on the main thread only.
        TestDevice.photo("Trips", "older.jpg", 20, 20, 900_000_000_000L);
        // reloadOffMain runs the loader from a background thread. Until the main looper runs, the
        // shown count stays 3; after settle it becomes 4.
        PhotoViewerJobsTest.reloadOffMain(photos, "loadThread");
        assertEquals(3, paths(photos).length);
        TestDevice.settle();
        assertEquals(4, paths(photos).length);

        // The all-photos entry shows every photo, newest first.
        albumGrid.performItemClick(null, 0, 0);
        ImageSelectActivity all = start(ImageSelectActivity.class, next(albums, ImageSelectActivity.class));
        String[] every = paths(all);
        // Five photos: later, newest, mid, old and older, ordered by modified time, so mid is at
        // index 2.
        assertEquals(5, every.length);
        assertEquals(mid.getPath(), every[2]);
    }

    @Test
    public void selectUpToLimitAndReturnImagesToCallers() throws Exception {
        // With a limit of 2, a third selection must be refused.
        AppConstants.selectionLimit = 2; // as GalMainActivity sets it from its "limit" extra
        // The geotag screen asks for photos with startActivityForResult. The album screen and the
        // grid opened from it pass the chosen photos back up the chain.
        ImageAddGeoTagMapsActivity geotag = start(ImageAddGeoTagMapsActivity.class, new Intent());
        geotag.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(geotag).getNextStartedActivityForResult();
        AlbumSelectActivity albums = start(AlbumSelectActivity.class, pick.intent);
        ((GridView) albums.findViewById(R.id.grid_view_album_select)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(albums).getNextStartedActivityForResult();
        ImageSelectActivity photos = start(ImageSelectActivity.class, open.intent);

        // Positions 0 and 1 are newest and mid.
        GridView grid = select(photos, 0, 1);
        assertEquals("2 selected", mode(photos).getTitle());
        // A third tap is refused with a toast and the count stays at 2.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("You can select up to 2 items", ShadowToast.getTextOfLatestToast());
        assertEquals("2 selected", mode(photos).getTitle());
        // Deselects newest, leaving mid; position 2 (old) can then be selected.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("1 selected", mode(photos).getTitle());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("2 selected", mode(photos).getTitle());

        action(photos, R.id.menu_item_add_image);
        assertTrue(photos.isFinishing());
        Intent data = shadowOf(photos).getResultIntent();
        ArrayList<ImageItem> chosen = data.getParcelableArrayListExtra("images");
        // The result keeps grid order: mid, then old.
        assertEquals(mid.getPath(), chosen.get(0).path);
        assertEquals(old.getPath(), chosen.get(1).path);

        // The grid's result reaches the album screen, which finishes; its own result intent then
        // goes to the geotag screen, whose grid shows both photos.
        shadowOf(albums).receiveResult(open.intent, Activity.RESULT_OK, data);
        assertTrue(albums.isFinishing());
        shadowOf(geotag).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(albums).getResultIntent());
        assertEquals(2, ((GridView) geotag.findViewById(R.id.grid_view_album_select)).getAdapter().getCount());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The launcher MainActivity from the other package receives the same result data and lists
        // each path followed by a newline.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, data);
        assertEquals(mid.getPath() + "\n" + old.getPath() + "\n",
                ((TextView) main.findViewById(com.solnozo.memories.android.R.id.text_view)).getText().toString());
    }

    @Test
    public void shareSelectedSendsTheirStreams() throws Exception {
        ImageSelectActivity photos = album("Trips");
        select(photos, 0, 1);
        action(photos, R.id.menu_item_share_image);
        Intent chooser = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Positions 0 and 1 of Trips are newest and old, so the streams keep that order.
        assertEquals(Arrays.asList(Uri.fromFile(newest), Uri.fromFile(old)),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void zipSelectedThenOpenAndShareItFromZipList() throws Exception {
        ImageSelectActivity photos = album("Trips");
        select(photos, 0, 1);
        action(photos, R.id.menu_item_zip_image);
        // Confirming starts the zip thread; awaitDialog waits for it to report.
        press(ShadowDialog.getLatestDialog(), "Yes");
        Dialog created = awaitDialog("Created!");
        File[] zips = new File(AppConstants.zipFolder).listFiles();
        assertEquals(1, zips.length);
        try (ZipFile zip = new ZipFile(zips[0])) {
            // Entries carry the bare file names, and each uncompressed size equals its source
            // file's length.
            assertEquals(newest.length(), zip.getEntry("new.jpg").getSize());
            assertEquals(old.length(), zip.getEntry("old.jpg").getSize());
            assertEquals(2, zip.size());
        }
        press(created, "OK");
        // The "Open" view on the activity's window leads to the zip list screen.
        find(photos.getWindow().getDecorView(), "Open").performClick();
        ZipActivity list = start(ZipActivity.class, next(photos, ZipActivity.class));
        // The size text sits two levels under the row, so the row is reached through two parents.
        View row = (View) find(list.getWindow().getDecorView(), zips[0].getName()).getParent().getParent();
        row.performClick();
        // Tapping the row starts a chooser that wraps an ACTION_VIEW intent on the zip's file Uri.
        Intent view = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file://" + zips[0].getPath(), view.getDataString());
        row.findViewById(R.id.imageViewShare).performClick();
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(zips[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteSelectedMovesThemToTrashWithRows() throws Exception {
        ImageSelectActivity photos = album("Trips");
        select(photos, 0, 1);
        action(photos, R.id.menu_item_delete_image);
        // Tapping this line first chooses trash. Without it, as in deleteWithUndo in
        // PhotoGridRulesTest, the delete is held for undo instead and no trash copy is made.
        press(ShadowDialog.getLatestDialog(), "You will be able to recover this file from trash!");
        press(ShadowDialog.getLatestDialog(), "Yes,delete it!");
        assertEquals("Saved to trash", ShadowToast.getTextOfLatestToast());
        // Both originals are gone from the album folder and the grid is empty.
        assertFalse(old.exists() || newest.exists());
        assertEquals(0, grid(photos).getAdapter().getCount());
        File[] trashed = new File(AppConstants.trashPath).listFiles();
        assertEquals(2, trashed.length);
        for (File file : trashed) {
            // Each trash file has a database row keyed by its trash name that records the original
            // path; the trash name ends with "_" and the original name.
            TrashEntry row = AppDatabase.getInstance(photos).trashDao().findByTempFileName(file.getName());
            assertTrue(row.getPath().equals(old.getPath()) || row.getPath().equals(newest.getPath()));
            assertTrue(file.getName().endsWith("_" + new File(row.getPath()).getName()));
        }
        // The final confirmation dialog appears after the trash toast.
        awaitDialog("Deleted!");
    }

    @Test
    public void permissionAskedDeniedWithRationaleThenGrantedLoads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only WRITE_EXTERNAL_STORAGE is denied, so the grid asks for it under request code 1000.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageSelectActivity photos = album("Trips");
        ShadowActivity.PermissionsRequest asked = shadowOf(photos).getLastRequestedPermission();
        assertEquals(1000, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        // With a rationale to show, a denial shows the permission_info text and an OK button, and
        // the grid stays INVISIBLE.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        photos.onRequestPermissionsResult(1000, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        View decor = photos.getWindow().getDecorView();
        assertNotNull(find(decor, photos.getString(R.string.permission_info)));
        GridView grid = grid(photos);
        assertEquals(View.INVISIBLE, grid.getVisibility());

        find(decor, photos.getString(R.string.permission_ok)).performClick();
        // The OK button asks again, so a new request replaces the first one.
        assertTrue(shadowOf(photos).getLastRequestedPermission() != asked);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting and reporting it makes the grid visible and loads the two Trips photos.
        photos.onRequestPermissionsResult(1000, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TestDevice.settle();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
    }
}
