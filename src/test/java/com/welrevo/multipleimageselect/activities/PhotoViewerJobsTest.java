/*
 * Robolectric tests that run the app's main photo screens end to end, plus static UI helpers that
 * PhotoTrashRulesTest reuses. The tests cover the album grid opening the pager, the pager's round
 * menu (details, set as, share, edit, delete), the editor's tools and save, the edited-photos
 * list's share, zip and undoable delete, restore from the trash, and the open-with screen. The
 * helpers work the UI the way a user does: they tap the photo to show the round menu, long-press
 * grid cells to start selection, and press text views found by their label. Where no view exposes
 * what is needed, they read the private fields actionMode, images, mediaObserver and a loader
 * thread by reflection. Each helper runs the main looper afterwards so posted work has finished
 * before the test checks anything.
 */
package com.welrevo.multipleimageselect.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrevo.multipleimageselect.GalMainActivity;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.TestDevice;
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.helpers.DateFormatter;
import com.welrevo.multipleimageselect.helpers.FileTrashHelpers;
import com.welrevo.multipleimageselect.imageeditor.EditImageActivity;
import com.welrevo.multipleimageselect.imageeditor.tool.EditorTool;
import com.welrevo.multipleimageselect.sqliteroom.AppDatabase;
import com.welrevo.multipleimageselect.sqliteroom.model.TrashEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerJobsTest {

    private Application app;
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        // All three photos are in the Trip album with different pixel sizes, which lets the tests
        // tell them apart by width and height.
        app = TestDevice.setUp(true);
        a = TestDevice.photo("Trip", "a.jpg", 40, 30, 3000_000L);
        b = TestDevice.photo("Trip", "b.jpg", 600, 200, 2000_000L);
        c = TestDevice.photo("Trip", "c.jpg", 30, 50, 1000_000L);
    }

    @Test
    public void viewPagesTogglesControlsAndMenuActsOnShownPhoto() throws Exception {
        ImageSelectActivity grid = Robolectric.buildActivity(ImageSelectActivity.class,
                new Intent().putExtra("album", "Trip")).setup().get();
        TestDevice.settle();
        GridView gridView = grid.findViewById(R.id.grid_view_image_select);
        // Clicking position 1 opens the viewer on the second photo, b, which the details check
        // depends on.
        gridView.performItemClick(null, 1, 1);
        Intent open = shadowOf(grid).getNextStartedActivity();
        ImageViewActivity view = Robolectric.buildActivity(ImageViewActivity.class, open).setup().get();
        TestDevice.settle();
        ViewPager pager = view.findViewById(R.id.viewPager);
        View gooey = view.findViewById(R.id.gooey_menu);
        assertEquals(3, count(view));
        assertEquals(1, pager.getCurrentItem());

        // A tap on the photo shows the controls, a second one hides them.
        assertFalse(gooey.isShown());
        // TestDevice.press on the shown page's image toggles the round menu's visibility.
        TestDevice.press(pageImage(pager));
        assertTrue(gooey.isShown());
        TestDevice.press(pageImage(pager));
        assertFalse(gooey.isShown());

        // Details of the shown photo.
        menu(view, "Details");
        String details = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The size is integer KB (length / 1024), so a file of 2500 bytes would read "Size: 2 KB".
        // A file above 2048 bytes gives a figure of at least 2.
        assertTrue(b.length() > 2048);
        assertTrue(details, details.contains("Name: b.jpg") && details.contains("Path: " + b.getAbsolutePath())
                && details.contains("Width: 600") && details.contains("Height: 200") && details.contains("image/jpeg")
                && details.contains("Size: " + b.length() / 1024 + " KB") && details.contains("Created: " + DateFormatter.formatDate(b.lastModified())));
        ShadowDialog.getLatestDialog().dismiss();

        // A swipe to the left shows the next photo; set-as, share and edit act on it.
        swipe(pager, -0.8f);
        assertEquals(2, pager.getCurrentItem());
        menu(view, "Set as");
        // Set as goes through startActivityForResult with a chooser, and the real ATTACH_DATA
        // intent rides in EXTRA_INTENT.
        Intent setAs = shadowOf(view).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(c), setAs.getData());
        menu(view, "Share");
        Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(c), streams.get(0));
        menu(view, "Edit");
        Intent edit = shadowOf(view).getNextStartedActivity();
        assertEquals(c.getAbsolutePath(), edit.getStringExtra("photopath"));

        // Delete, box checked: to the trash folder with a row holding the old path.
        menu(view, "Delete");
        // Pressing the checkbox's label checks it, so this delete goes to the trash.
        click(ShadowDialog.getLatestDialog(), "You will be able to recover this file from trash!");
        click(ShadowDialog.getLatestDialog(), "Yes,delete it!");
        // Letting 200 ms of the main looper pass lets the delete finish and the "Deleted!" dialog
        // appear.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(c.exists());
        File[] trashed = new File(AppConstants.trashPath).listFiles();
        assertEquals(1, trashed.length);
        assertEquals(c.getAbsolutePath(), AppDatabase.getInstance(app).trashDao().findByTempFileName(trashed[0].getName()).getPath());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Deleted!"));
        assertEquals(2, count(view));

        // Delete, box unchecked: undo brings the photo back; a timeout deletes it for good.
        assertEquals(1, pager.getCurrentItem());
        delete(view, false);
        assertEquals(1, count(view));
        // The undo "Yes" is found anywhere under the coordinate_root layout of the viewer.
        click(view.findViewById(R.id.coordinate_root), "Yes");
        assertEquals(2, count(view));
        assertTrue(b.exists());
        delete(view, false);
        // Waiting 11 seconds lets the undo window run out, so b is deleted for good without going
        // to the trash.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertFalse(b.exists());
        assertTrue(a.exists());
        // The trash still holds only c, because an unchecked delete never writes to it.
        assertEquals(1, new File(AppConstants.trashPath).listFiles().length);
    }

    @Test
    public void editAppliesEachToolAndSavesNewPhoto() throws Exception {
        // From the all-photos pager (no "images" extra), as the round menu's Edit sends it.
        ImageViewActivity view = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        // No settle is done here, yet the Edit action already points at position 0, the photo a,
        // 40 pixels wide.
        menu(view, "Edit");
        Intent open = shadowOf(view).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), open.getComponent().getClassName());
        EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class, open).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.image_view_edit_image)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        ViewGroup tools = edit.findViewById(R.id.layout_edit_image_tools);
        // The tool bar holds exactly one view per EditorTool value, and each is found by its enum
        // name as text.
        assertEquals(EditorTool.values().length, tools.getChildCount());
        for (EditorTool tool : EditorTool.values()) {
            Bitmap before = shown.copy(Bitmap.Config.ARGB_8888, false);
            find(tools, TextView.class, tool.name()).performClick();
            // The tool changes the shown bitmap in place, because shown is the drawable's own
            // bitmap and before is a copy of it.
            assertFalse(tool.name(), before.sameAs(shown));
        }
        Bitmap edited = shown.copy(Bitmap.Config.ARGB_8888, false);
        edit.findViewById(R.id.button_edit_image_save).performClick();
        File[] saved = new File(AppConstants.galleryDir).listFiles();
        assertEquals(1, saved.length);
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(40, written.getWidth());
        // The packed colour ints are compared as numbers within 0x303030, so small changes from
        // writing and decoding the file still pass.
        assertEquals(edited.getPixel(20, 2), written.getPixel(20, 2), 0x303030);
        assertTrue(edit.isFinishing());
        // Saving writes a new file to the gallery folder and leaves the source photo untouched.
        assertTrue(a.exists());
    }

    @Test
    public void editedPhotosListShareZipAndDeleteWithUndo() throws Exception {
        File one = copy(a, new File(AppConstants.galleryDir, "edited_1.jpg"));
        File two = copy(b, new File(AppConstants.galleryDir, "edited_2.jpg"));
        GalMainActivity gallery = Robolectric.buildActivity(GalMainActivity.class, new Intent().putExtra("limit", 20)).setup().get();
        TestDevice.settle();
        TestDevice.press(gallery.findViewById(R.id.rippleViewEditedPhotos));
        // The press's effect is delayed, so 300 ms of looper time pass before the started intent
        // is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        TestDevice.settle();
        GridView grid = trash.findViewById(R.id.grid_view_image_select);
        assertEquals(2, grid.getCount());

        select(grid, 0, 1);
        action(trash, "Share");
        Intent share = shadowOf(trash).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        action(trash, "Zip");
        click(ShadowDialog.getLatestDialog(), "Yes");
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Created!"));
        List<String> names = new ArrayList<>();
        // The zip is always written as archive.zip in zipFolder, and its entries carry the bare
        // file names.
        try (ZipFile zip = new ZipFile(new File(AppConstants.zipFolder, "archive.zip"))) {
            for (ZipEntry e : Collections.list(zip.entries())) names.add(e.getName());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("edited_1.jpg", "edited_2.jpg"), names);
        ShadowDialog.getLatestDialog().dismiss();

        select(grid, 0);
        action(trash, "Delete");
        assertEquals(1, grid.getCount());
        // The undo "Yes" is found under the activity's content root and brings the deleted cell
        // back.
        click(trash.findViewById(android.R.id.content), "Yes");
        assertEquals(2, grid.getCount());
        select(grid, 0);
        action(trash, "Delete");
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(1, grid.getCount());
        assertEquals(1, new File(AppConstants.galleryDir).listFiles().length);
        // Exactly one of the two edited files is left, whichever sat in cell 0.
        assertTrue(one.exists() != two.exists());
    }

    @Test
    public void trashListsAndRestoresToRowPathOrRestoreFolder() throws Exception {
        File inTrash = new File(AppConstants.trashPath, "77_b.jpg");
        // b goes into the trash under a temp name with a row, while c goes in under its own name
        // with no row.
        FileTrashHelpers.FileMover.moveFile(app, b, inTrash);
        AppDatabase.getInstance(app).trashDao().insert(new TrashEntry("b.jpg", "77_b.jpg", b.getAbsolutePath()));
        FileTrashHelpers.FileMover.moveFile(app, c, new File(AppConstants.trashPath, "c.jpg"));
        AlbumSelectActivity albums = Robolectric.buildActivity(AlbumSelectActivity.class, new Intent().putExtra("limit", 20)).setup().get();
        // The toolbar's "Trash" item opens the trash screen, and the intent it starts is reused to
        // build it.
        TestDevice.press(find(albums.findViewById(R.id.toolbar), TextView.class, "Trash"));
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
        TestDevice.settle();
        GridView grid = trash.findViewById(R.id.grid_view_image_select);
        assertEquals(2, grid.getCount());

        select(grid, 0, 1);
        action(trash, "Restore");
        click(ShadowDialog.getLatestDialog(), "Yes");
        waitFor(() -> grid.getCount() == 0);
        assertTrue(b.exists());
        // With a row the file returns to its recorded path, and without one it goes to the restore
        // folder.
        assertTrue(new File(AppConstants.restoreFolder, "c.jpg").exists());
        assertFalse(inTrash.exists());
    }

    @Test
    public void openWithShowsImageAndBackOpensHome() throws Exception {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(a), "image/jpeg");
        // Another app's VIEW intent reaches this screen through its filter.
        assertEquals(OpenWithActivity.class.getName(), app.getPackageManager()
                .resolveActivity(viewIntent, 0).activityInfo.name);
        OpenWithActivity open = Robolectric.buildActivity(OpenWithActivity.class, viewIntent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) open.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        open.onBackPressed();
        Intent home = shadowOf(open).getNextStartedActivity();
        assertEquals(GalMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(open.isFinishing());
        // A VIEW intent with only a data URI leaves the view empty.
        open = Robolectric.buildActivity(OpenWithActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(a))).setup().get();
        assertNull(((ImageView) open.findViewById(R.id.imageView)).getDrawable());
    }

    // A media change reloads the screen; returns once its loader thread ended, before the main looper runs on.
    static void reloadOffMain(Activity screen, String loader) throws Exception {
        // Both fields are read by name, so renaming mediaObserver or the loader field throws
        // NoSuchFieldException here.
        Field observer = screen.getClass().getDeclaredField("mediaObserver");
        observer.setAccessible(true);
        ((ContentObserver) observer.get(screen)).onChange(false);
        Field thread = screen.getClass().getDeclaredField(loader);
        thread.setAccessible(true);
        ((Thread) thread.get(screen)).join();
    }

    // Runs the main looper until the app's worker thread has done its part.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // There are at most 40 rounds, each 200 ms of looper time plus 50 ms of real sleep, which
        // gives the worker thread about 2 s of real time before the final assert fails.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static File copy(File from, File to) throws Exception {
        to.getParentFile().mkdirs();
        // Without REPLACE_EXISTING, Files.copy throws if the target already exists, so each target
        // name can be used only once per test.
        Files.copy(from.toPath(), to.toPath());
        return to;
    }

    // A long press on the first cell starts selection; taps add the others.
    static void select(GridView grid, int... cells) {
        // The long-click listener is called directly with the id equal to the position. getChildAt
        // takes a child index, which equals the position only while the grid is scrolled to the
        // top. An empty cells array throws here.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(cells[0]), cells[0], cells[0]);
        for (int i = 1; i < cells.length; i++) grid.performItemClick(grid.getChildAt(cells[i]), cells[i], cells[i]);
        // Running the looper lets the action mode and its menu refresh after the selection change.
        ShadowLooper.idleMainLooper();
    }

    static void action(Activity activity, String title) throws Exception {
        Field field = activity.getClass().getDeclaredField("actionMode");
        field.setAccessible(true);
        // actionMode is null until a selection has started, so calling this before select throws.
        Menu menu = ((ActionMode) field.get(activity)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                // Each item whose title matches must be visible before it is performed, which
                // checks that the screen offers that action in its current mode.
                assertTrue(title, menu.getItem(i).isVisible());
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static void delete(Activity view, boolean toTrash) throws Exception {
        menu(view, "Delete");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) find(dialog.getWindow().getDecorView(), CheckBox.class, null)).setChecked(toTrash);
        click(dialog, "Yes,delete it!");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The dialog dismissed here is the result dialog shown after the delete, not the
        // confirmation.
        ShadowDialog.getLatestDialog().dismiss();
    }

    static int count(Activity view) throws Exception {
        // The field is looked up on ImageViewActivity, so view must be an instance of it or get
        // throws IllegalArgumentException.
        Field images = ImageViewActivity.class.getDeclaredField("images");
        images.setAccessible(true);
        return ((List<?>) images.get(view)).size();
    }

    static ImageView pageImage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages next to the shown one are laid out offset by the page width, so only the shown
            // page starts at left 0.
            if (page.getLeft() == 0) return page.findViewById(R.id.imageView);
        }
        throw new AssertionError("no page shown");
    }

    static void menu(Activity activity, String label) {
        View gooey = activity.findViewById(R.id.gooey_menu);
        // The round menu only takes presses while shown, so a tap on the photo opens it first when
        // needed.
        if (!gooey.isShown()) TestDevice.press(pageImage(activity.findViewById(R.id.viewPager)));
        // "+" opens the round menu's items, and the labelled item is pressed next.
        TestDevice.press(find(gooey, TextView.class, "+"));
        TestDevice.press(find(gooey, TextView.class, label));
        ShadowLooper.idleMainLooper();
    }

    static void click(Dialog dialog, String label) {
        click(dialog.getWindow().getDecorView(), label);
    }

    static void click(View root, String label) {
        TestDevice.press(find(root, TextView.class, label));
        ShadowLooper.idleMainLooper();
    }

    static void swipe(View v, float fraction) {
        long t = SystemClock.uptimeMillis();
        // dx is the width times the fraction, so for a 1000-pixel-wide view and -0.8 the finger
        // moves from x 500 to -300 in four 200-pixel steps, 20 ms apart, and lifts at 100 ms.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dx = v.getWidth() * fraction;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    static View find(View root, Class<?> type, String text) {
        // This is a depth-first search that returns the first match. A null text matches any view
        // of the type, and a non-null text casts to TextView, so it only works for text views.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String texts(View root) {
        // A TextView adds its text and a newline, and its subtree is not searched, so the result
        // is every label in tree order, one per line.
        if (root instanceof TextView) return ((TextView) root).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
