/*
 * Checks the edge rules of the video screens, reusing VideoJobsTest's static helpers: the
 * selection limit, reload keeping a selection, delete cancel, undo and timeout, a trash move that
 * fails midway, undo and commit of deletes in the player, restoring a file that has no row, and
 * open-with refusing content that is not video. setUp writes the same two videos as VideoJobsTest,
 * so newer sits at position 0 and older at position 1. Several tests read private fields by name
 * and push time past the undo timeout with idle(10_100).
 */
package com.welrevo.multipleimageselect.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.TestDevice;
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.models.VideoItem;
import com.welrevo.multipleimageselect.sqliteroom.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import mediastore.MediaStoreProvider;

import static com.welrevo.multipleimageselect.activities.VideoJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    File older, newer;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp(true);
        older = TestDevice.video("older.mp4", 1_500_000_000_000L);
        newer = TestDevice.video("newer.mp4", 1_600_000_000_000L);
    }

    static String title(Activity a) throws Exception {
        // Throws if no action mode is active, so it may only be called while a selection exists.
        return ((ActionMode) field(a, "actionMode")).getTitle().toString();
    }

    static void snackbarYes(Activity a) throws Exception {
        // The undo snackbar's action is searched for anywhere in the activity window, since the
        // snackbar does not belong to a dialog.
        find(a.getWindow().getDecorView(), "Yes").performClick();
        TestDevice.settle();
    }

    @Test
    public void gridSelectionStopsAtTheLimitEndsWithTheLastItemAndAddReturnsImages() throws Exception {
        // With a limit of 1, the tap on a second item only shows the toast, and the selection
        // stays at one item.
        AppConstants.selectionLimit = 1;
        VideoSelectActivity a = openGrid();
        GridView g = grid(a);
        longPress(g, 0);
        tap(g, 1);
        assertEquals("You can select up to 1 items", ShadowToast.getTextOfLatestToast());
        assertEquals("1 selected", title(a));

        // Deselecting the only selected item ends the action mode. After that a tap opens the
        // player, passing the tapped position as "position".
        tap(g, 0);
        assertNull(field(a, "actionMode"));
        tap(g, 1);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(1, view.getIntExtra("position", -1));

        longPress(g, 1);
        // Add returns RESULT_OK with the selected VideoItems under "images"; position 1 is older.
        action(a, R.id.menu_item_add_video);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ArrayList<VideoItem> result = shadowOf(a).getResultIntent().getParcelableArrayListExtra("images");
        assertEquals(1, result.size());
        assertEquals(older.getPath(), result.get(0).path);
    }

    @Test
    public void gridReloadOnANewVideoKeepsTheSelection() throws Exception {
        VideoSelectActivity a = openGrid();
        GridView g = grid(a);
        longPress(g, 0);
        File third = TestDevice.video("third.mp4", 1_700_000_000_000L);
        // Announcing the file triggers a reload without any pull-to-refresh. Third sorts first,
        // and the selection follows the item: newer moves to position 1 and is still selected.
        MediaStoreProvider.announce(RuntimeEnvironment.getApplication(), third);
        TestDevice.settle();
        assertEquals(3, g.getAdapter().getCount());
        assertEquals("third.mp4", name(g, 0));
        assertTrue(((VideoItem) g.getAdapter().getItem(1)).isSelected);
        assertEquals("1 selected", title(a));
    }

    @Test
    public void gridDeleteCancelKeepsUndoPutsBackTimeoutDeletesWithoutTrashRows() throws Exception {
        VideoSelectActivity a = openGrid();
        GridView g = grid(a);
        longPress(g, 0);
        action(a, R.id.menu_item_delete_video);
        // Cancel leaves both videos in the grid and shows a "Cancelled!" dialog.
        tapInDialog("No,cancel plz!");
        assertTrue(dialogText().contains("Cancelled!"));
        assertEquals(2, g.getAdapter().getCount());

        action(a, R.id.menu_item_delete_video);
        // Without the box ticked, the video leaves the grid but its file stays until the undo
        // window ends; the snackbar's Yes puts it back at position 0.
        tapInDialog("Yes,delete it!");
        assertEquals(1, g.getAdapter().getCount());
        assertTrue(newer.exists());
        snackbarYes(a);
        assertEquals(2, g.getAdapter().getCount());
        assertEquals("newer.mp4", name(g, 0));
        idle(10_100);
        assertTrue(newer.exists());

        longPress(g, 0);
        action(a, R.id.menu_item_delete_video);
        tapInDialog("Yes,delete it!");
        // This time there is no undo, so the timeout deletes newer for good. The trash folder then
        // holds a single entry, meaning nothing was moved there.
        idle(10_100);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, new File(AppConstants.trashPath).list().length);

        // a trash move failing midway keeps rows for the moved ones, and back deletes nothing
        File third = TestDevice.video("third.mp4", 1_700_000_000_000L);
        File gone = TestDevice.video("gone.mp4", 1_650_000_000_000L);
        MediaStoreProvider.announce(RuntimeEnvironment.getApplication(), gone);
        TestDevice.settle();
        longPress(g, 0);
        tap(g, 1);
        tap(g, 2);
        // Newest-first order makes the selection third, gone, older. Gone is deleted from disk
        // before the move, so the move stops there: third already has its row, older stays in
        // place, and leaving the screen deletes nothing.
        assertTrue(gone.delete());
        action(a, R.id.menu_item_delete_video);
        checkBoxInDialog();
        tapInDialog("Yes,delete it!");
        assertEquals("Unable to trash", ShadowToast.getTextOfLatestToast());
        String[] moved = new File(AppConstants.trashPath).list((d, n) -> n.endsWith("_third.mp4"));
        assertEquals(third.getPath(), AppDatabase.getInstance(a).trashDao().findByTempFileName(moved[0]).getPath());
        a.onBackPressed();
        assertTrue(older.exists());
    }

    @Test
    public void viewerDeleteUndoReturnsToItsSlotTimeoutOrNextDeleteOrLeavingCommits() throws Exception {
        File third = TestDevice.video("third.mp4", 1_700_000_000_000L);
        VideoSelectActivity grid = openGrid();
        // Position 0 is third, the newest, so the player opens on it.
        tap(grid(grid), 0);
        ActivityController<VideoViewActivity> c = Robolectric.buildActivity(VideoViewActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup();
        VideoViewActivity v = c.get();
        ViewGroup menu = v.findViewById(R.id.gooey_menu);
        ArrayList<?> videos = (ArrayList<?>) field(v, "videos");

        find(menu, "Delete").performClick();
        tapInDialog("Yes,delete it!");
        // The private list shrinks right away; the snackbar's Yes puts third back at index 0.
        assertEquals(2, videos.size());
        snackbarYes(v);
        assertEquals(3, videos.size());
        assertEquals(third.getPath(), ((VideoItem) videos.get(0)).path);

        find(menu, "Delete").performClick();
        tapInDialog("Yes,delete it!");
        // Without undo, the file survives until the timeout and then goes, with a "Deleted" toast.
        assertTrue(third.exists());
        idle(10_100);
        assertFalse(third.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        find(menu, "Delete").performClick();
        tapInDialog("Yes,delete it!");
        find(menu, "Delete").performClick();
        tapInDialog("Yes,delete it!");
        // A new delete commits the one still pending, so newer goes at once while older waits.
        assertFalse(newer.exists());
        assertTrue(older.exists());
        // nothing is left to show details of or share
        find(menu, "Details").performClick();
        find(menu, "Share").performClick();
        // With the list empty, Details and Share start nothing.
        assertNull(shadowOf(v).getNextStartedActivity());
        // Destroying the player commits the pending delete of older.
        c.pause().stop().destroy();
        assertFalse(older.exists());
    }

    @Test
    public void trashRestoreWithoutRowGoesToTheRestoreFolderAndDeleteUndoKeepsTheFile() throws Exception {
        File loose = inTrash("loose.mp4");
        File kept = inTrash("kept.mp4");
        VideoTrashActivity t = Robolectric.buildActivity(VideoTrashActivity.class).setup().get();
        TestDevice.settle();
        GridView g = grid(t);
        // The trash grid's order of the two loose files is not fixed, so the index of each one is
        // looked up by name.
        int k = name(g, 0).equals("kept.mp4") ? 0 : 1;
        longPress(g, k);
        action(t, R.id.menu_item_delete_image);
        assertEquals(1, g.getAdapter().getCount());
        snackbarYes(t);
        assertEquals(2, g.getAdapter().getCount());
        idle(10_100);
        // The undo restored the item, so the timeout leaves kept.mp4 on disk.
        assertTrue(kept.exists());

        longPress(g, name(g, 0).equals("loose.mp4") ? 0 : 1);
        action(t, R.id.menu_item_restore_image);
        tapInDialog("Yes");
        idle(300);
        assertFalse(loose.exists());
        // With no row to give an original path, restore moves the file to the restore folder under
        // its own name.
        assertTrue(new File(AppConstants.restoreFolder, "loose.mp4").exists());
        assertEquals("1 video restored.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, g.getAdapter().getCount());
    }

    @Test
    public void openWithLeavesAnImageOrAnUntypedFileEmpty() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(newer), "image/jpeg");
        VideoOpenWithActivity a = Robolectric.buildActivity(VideoOpenWithActivity.class, view).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        // An image type, or an intent with no type at all, adds no player: content keeps a single
        // child and the first back finishes.
        assertEquals(1, content.getChildCount());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(newer));
        content = Robolectric.buildActivity(VideoOpenWithActivity.class, view).setup().get().findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
    }
}
