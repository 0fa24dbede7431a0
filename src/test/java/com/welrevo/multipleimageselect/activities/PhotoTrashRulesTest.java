/*
 * Robolectric tests for the rules that govern deleting, trashing and restoring photos in the
 * viewer, the trash screen, the edited-photos list and the editor. Every test starts from
 * TestDevice.setUp(true) and two photos that share one file name in different albums. They drive
 * the screens through the static helpers of PhotoViewerJobsTest, such as delete, menu, select,
 * action, click and waitFor. They then check the files on disk, the trash rows in AppDatabase,
 * toasts and dialogs.
 */
package com.welrevo.multipleimageselect.activities;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.TestDevice;
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.helpers.FileTrashHelpers.FileMover;
import com.welrevo.multipleimageselect.imageeditor.EditImageActivity;
import com.welrevo.multipleimageselect.sqliteroom.AppDatabase;
import com.welrevo.multipleimageselect.sqliteroom.dao.TrashDao;
import com.welrevo.multipleimageselect.sqliteroom.model.TrashEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import static com.welrevo.multipleimageselect.activities.PhotoViewerJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTrashRulesTest {

    private Application app;
    /**
     * Both files are named "a.jpg", so the trash cannot use the file name alone as a key.
     */
    private File a, b;

    @Before
    public void setUp() throws Exception {
        app = TestDevice.setUp(true);
        a = TestDevice.photo("Trip", "a.jpg", 40, 30, 3000_000L);
        b = TestDevice.photo("Home", "a.jpg", 30, 20, 2000_000L);
    }

    /**
     * Runs the full create-to-resume setup, then settles so the pager's photo list has loaded
     * before menu or delete is used.
     */
    private static ImageViewActivity viewer(ActivityController<ImageViewActivity> controller) throws Exception {
        ImageViewActivity view = controller.setup().get();
        TestDevice.settle();
        return view;
    }

    @Test
    public void trashRowsKeepEachPathOfSameNamedPhotosAndUnknownNamesFindNone() throws Exception {
        ImageViewActivity view = viewer(Robolectric.buildActivity(ImageViewActivity.class, new Intent().putExtra("position", 0)));
        // Two trash deletes at position 0 remove a and then b, because after the first delete the
        // pager shows the remaining photo.
        for (int i = 0; i < 2; i++) {
            delete(view, true);
        }
        menu(view, "Details"); // no photo is left to act on
        // The latest dialog is still the dismissed delete result, which shows that Details opened
        // nothing new.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String[] names = new File(AppConstants.trashPath).list();
        assertEquals(2, names.length);
        // The two trashed files get distinct temp names even though both came from "a.jpg".
        assertNotEquals(names[0], names[1]);
        TestDevice.setUp(true);
        TrashDao dao = AppDatabase.getInstance(app).trashDao();
        HashSet<String> paths = new HashSet<>();
        for (String name : names) {
            // Rows are looked up by their temp file name, which is why the plain original name in
            // the last assertion finds no row.
            TrashEntry row = dao.findByTempFileName(name);
            assertEquals("a.jpg", row.getFileName());
            paths.add(row.getPath());
        }
        assertEquals(new HashSet<>(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())), paths);
        assertNull(dao.findByTempFileName("a.jpg"));
    }

    @Test
    public void restoreRemakesTheRowsFolderAndKeepsWhatFailedToMove() throws Exception {
        // a goes to the trash with a row that records its old path, while b is moved in without a
        // row.
        FileMover.moveFile(app, a, new File(AppConstants.trashPath, "1_a.jpg"));
        AppDatabase.getInstance(app).trashDao().insert(new TrashEntry("a.jpg", "1_a.jpg", a.getAbsolutePath()));
        // Removing a's now-empty album folder means a restore has to recreate the folder named in
        // the row.
        a.getParentFile().delete();
        File gone = new File(AppConstants.trashPath, "b.jpg");
        FileMover.moveFile(app, b, gone);
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class, new Intent().putExtra("isTrashScreen", true)).setup().get();
        TestDevice.settle();
        GridView grid = trash.findViewById(R.id.grid_view_image_select);
        // The file is deleted after the screen has listed it, so its restore move fails and its
        // cell should stay.
        gone.delete();
        select(grid, 0, 1);
        action(trash, "Restore");
        click(ShadowDialog.getLatestDialog(), "Yes");
        // One cell is left, the one for the file that failed to move.
        waitFor(() -> grid.getCount() == 1);
        assertTrue(a.exists());
        // The toast counts only the photo that was really moved back.
        assertEquals("1 photo restored.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppConstants.restoreFolder, "b.jpg").exists());
    }

    @Test
    public void viewerUndoEndsByTimeoutOrLeavingAndCancelKeepsThePhoto() throws Exception {
        ActivityController<ImageViewActivity> controller = Robolectric.buildActivity(ImageViewActivity.class, new Intent().putExtra("position", 0));
        ImageViewActivity view = viewer(controller);
        // Cancelling the confirmation leaves both photos in the list and on disk.
        menu(view, "Delete");
        click(ShadowDialog.getLatestDialog(), "No,cancel plz!");
        assertEquals(2, count(view));
        assertTrue(a.exists());
        // An unchecked box means no trash, so the photo stays on disk while its undo is pending.
        delete(view, false);
        assertTrue(a.exists());
        delete(view, false); // a second delete makes the first one final
        assertFalse(a.exists());
        assertTrue(b.exists());
        // Destroying the screen ends b's pending undo and deletes it, and since neither delete
        // used the trash, no trash folder is ever made.
        controller.pause().stop().destroy();
        assertFalse(b.exists());
        assertFalse(new File(AppConstants.trashPath).exists());
    }

    @Test
    public void editedListDeletesWaitForTimeoutOrBackAcrossSeveralDeletes() throws Exception {
        File one = copy(a, new File(AppConstants.galleryDir, "one.jpg"));
        File two = copy(b, new File(AppConstants.galleryDir, "two.jpg"));
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class, new Intent().putExtra("isTrashScreen", false)).setup().get();
        TestDevice.settle();
        GridView grid = trash.findViewById(R.id.grid_view_image_select);
        // Cell 0 is selected both times because the first pending delete has already taken its
        // cell out of the grid.
        select(grid, 0);
        action(trash, "Delete");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        select(grid, 0);
        action(trash, "Delete");
        // Unlike in the viewer, the second delete does not make the first one final, so both files
        // wait.
        assertTrue(one.exists() && two.exists());
        // 5 + 11 = 16 seconds have now passed since the first delete and 11 since the second,
        // enough to end both waits.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertFalse(one.exists() || two.exists());

        File three = copy(a, new File(AppConstants.galleryDir, "three.jpg"));
        trash = Robolectric.buildActivity(TrashActivity.class, new Intent().putExtra("isTrashScreen", false)).setup().get();
        TestDevice.settle();
        select((GridView) trash.findViewById(R.id.grid_view_image_select), 0);
        action(trash, "Delete");
        // Leaving with back ends the pending delete at once, without waiting for the timeout.
        trash.onBackPressed();
        assertFalse(three.exists());
    }

    @Test
    public void editedListReloadsOnTheMainThreadAndAFailedZipSaysSo() throws Exception {
        copy(a, new File(AppConstants.galleryDir, "one.jpg"));
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class, new Intent()).setup().get();
        TestDevice.settle();
        GridView grid = trash.findViewById(R.id.grid_view_image_select);
        // two appears on disk after the first load, so only a reload can list it.
        File two = copy(b, new File(AppConstants.galleryDir, "two.jpg"));
        // Just after the loader thread ends the adapter still has the old count, and it changes
        // only once the main looper runs, which shows the result is handed to the main thread.
        reloadOffMain(trash, "worker");
        assertEquals(1, grid.getAdapter().getCount());
        TestDevice.settle();
        assertEquals(2, grid.getAdapter().getCount());
        select(grid, 0, 1);
        // Deleting a selected file from disk before zipping makes the archive job fail and show
        // "Failed!".
        assertTrue(two.delete());
        action(trash, "Zip");
        click(ShadowDialog.getLatestDialog(), "Yes");
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Failed!"));
    }

    @Test
    public void editorSaysSoAndClosesWhenThePhotoIsGone() throws Exception {
        String missing = new File(a.getParentFile(), "none.jpg").getPath();
        // The path points into an existing album folder at a file that was never made.
        EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class, new Intent().putExtra("photopath", missing)).setup().get();
        assertEquals("Unable to open photo", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // The failed open writes nothing, so the gallery folder is never created.
        assertFalse(new File(AppConstants.galleryDir).exists());
    }
}
