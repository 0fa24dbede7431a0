/*
 * Drives the video screens end to end under Robolectric: the grid opened from the gallery home,
 * selection with its action mode, sharing, deleting to trash, the paged player, the trash screen
 * and the open-with player. Before each test, setUp resets the test device and writes two videos
 * whose second arguments differ, so the grid's newest-first order can be checked by name. The
 * static helpers below walk view trees to find text, checkboxes and the shown page, drive dialogs,
 * gestures and menus, and read private fields by reflection. VideoRulesTest imports these helpers
 * statically, so changing a helper's name or signature affects both classes. Most helpers end with
 * TestDevice.settle so that assertions run only after the UI has caught up with the action.
 */
package com.welrevo.multipleimageselect.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.welrevo.multipleimageselect.GalMainActivity;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.TestDevice;
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.models.VideoItem;
import com.welrevo.multipleimageselect.sqliteroom.AppDatabase;
import com.welrevo.multipleimageselect.sqliteroom.model.TrashEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /**
     * Recreated before every test; tests delete, trash and restore these files and then assert on
     * exists(), so no test may rely on another test's leftovers.
     */
    File older, newer;

    @Before
    public void setUp() throws Exception {
        // Runs first so the two videos below are written into the device state that TestDevice has
        // just set up.
        TestDevice.setUp(true);
        // Newer gets the larger second argument, and every test expects newer.mp4 at grid position
        // 0 and older.mp4 at position 1.
        older = TestDevice.video("older.mp4", 1_500_000_000_000L);
        newer = TestDevice.video("newer.mp4", 1_600_000_000_000L);
    }

    // ---- shared steps ----

    static View find(View root, String text) {
        // Depth-first pre-order search that returns the first TextView whose text matches exactly;
        // contentEquals compares characters, so a styled CharSequence still matches plain text.
        // Buttons are TextViews too, so dialog and menu labels are found this way. It returns null
        // when nothing matches, which the "Set as" check relies on.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static <T extends View> T first(View root, Class<T> type) {
        // The root itself is tested first, so asking for a type the root already has returns the
        // root; otherwise children are searched in index order and the first match wins.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = first(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    static void tapInDialog(String text) throws Exception {
        // Acts on the most recently shown dialog, so it must follow the action that opens that
        // dialog. The 200 ms idle lets the click's handlers and any follow-up dialog run before
        // the caller asserts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestDevice.press(find(dialog.getWindow().getDecorView(), text));
        idle(200);
    }

    static void checkBoxInDialog() {
        // Ticks the first CheckBox in the latest dialog. Delete runs that tick it end with "Saved
        // to trash" and rows in the database, while runs that leave it unticked put nothing in
        // trash.
        first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class).setChecked(true);
    }

    /** Every text of the latest dialog, one per line. */
    static String dialogText() {
        // Appends in pre-order, so labels appear in layout order; tests only ever use contains()
        // on the result.
        StringBuilder b = new StringBuilder();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), b);
        return b.toString();
    }

    static void texts(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
        }
    }

    static void swipe(View pager, float from, float to) throws Exception {
        // From and to are fractions of the pager width, and the y position stays at mid-height.
        // For a 1000 px pager, 0.1 to 0.9 gives a down at 100, moves at 300, 500, 700 and 900, and
        // an up at 900, all within 50 ms; the test uses this rightward drag to go back one page.
        long t = SystemClock.uptimeMillis();
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from, y, 0));
        for (int i = 1; i <= 4; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (from + (to - from) * i / 4), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, w * to, y, 0));
        TestDevice.settle();
    }

    static File inTrash(String name) throws Exception {
        // Writes 1024 zero bytes straight into the trash folder without a database row. Restore
        // then has no original path for the file and sends it to the restore folder. mkdirs is
        // needed because the trash folder may not exist yet in a fresh test.
        File f = new File(AppConstants.trashPath, name);
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), new byte[1024]);
        return f;
    }

    static void idle(long ms) throws Exception {
        // Advances the main looper clock by ms and runs every task that falls due within that
        // time. Tests pass 10_100 to get past the undo offer's timeout and 2100 to let the
        // pull-to-refresh finish.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        TestDevice.settle();
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not on
        // superclasses. Renaming actionMode or videos makes it throw NoSuchFieldException and fail
        // the tests.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Intent homeIntent(Class<?> cls) {
        // Explicit intent with isTrashScreen set to false, used to open a screen directly instead
        // of going through the gallery home.
        return new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("isTrashScreen", false);
    }

    static VideoSelectActivity openGrid() throws Exception {
        // setup() takes the activity through create, start and resume before returning it, so the
        // grid adapter exists when the caller reads it.
        VideoSelectActivity a = Robolectric.buildActivity(VideoSelectActivity.class,
                homeIntent(VideoSelectActivity.class)).setup().get();
        TestDevice.settle();
        return a;
    }

    static GridView grid(Activity a) {
        return a.findViewById(R.id.grid_view_video_select);
    }

    static void longPress(GridView g, int pos) {
        // Calls the listener directly instead of sending touch events. getChildAt(pos) uses the
        // child index, which equals the adapter position only while the grid shows its first item
        // at the top; the few videos here always fit.
        g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(pos), pos, pos);
    }

    static void tap(GridView g, int pos) {
        // Relies on the same rule that child index equals position. The id argument is also pos.
        g.performItemClick(g.getChildAt(pos), pos, pos);
    }

    static void action(Activity a, int id) throws Exception {
        ((ActionMode) field(a, "actionMode")).getMenu().performIdentifierAction(id, 0);
        TestDevice.settle();
    }

    static View shownPage(ViewGroup pager) {
        // Returns the first child laid out at left 0 with a nonzero width, or null if there is
        // none, for example before layout.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0 && pager.getChildAt(i).getWidth() > 0) return pager.getChildAt(i);
        }
        return null;
    }

    static String name(GridView g, int pos) {
        // Reads the adapter, so it reports data order, which is newest first in these tests.
        return ((VideoItem) g.getAdapter().getItem(pos)).name;
    }

    // ---- jobs ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void browseFromHomeShowsEveryVideoWithItsFrameCameraAndRefresh() throws Exception {
        // The retriever shadow hands this 64x48 green bitmap back for both paths at that frame
        // time, so a cell showing a thumbnail shows green.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        ShadowMediaMetadataRetriever.addFrame(newer.getAbsolutePath(), 1000000L, frame);
        ShadowMediaMetadataRetriever.addFrame(older.getAbsolutePath(), 1000000L, frame);

        // The grid is reached the way a user reaches it, from the gallery home, so the started
        // intent carries whatever extras the home screen adds.
        GalMainActivity gallery = Robolectric.buildActivity(GalMainActivity.class,
                new Intent().putExtra("limit", 20)).setup().get();
        TestDevice.settle();
        TestDevice.press(gallery.findViewById(R.id.rippleViewVideos));
        idle(300);
        // Pressing the Videos tile only records the started intent; the next step builds the
        // activity from that intent.
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoSelectActivity.class.getName(), next.getComponent().getClassName());

        VideoSelectActivity videos = Robolectric.buildActivity(VideoSelectActivity.class, next).setup().get();
        TestDevice.settle();
        idle(100);
        GridView g = grid(videos);
        assertEquals(2, g.getAdapter().getCount());
        assertEquals("newer.mp4", name(g, 0));
        // The action bar title counts the loaded videos, so adding a video changes this text.
        assertEquals("Videos (2)", videos.getActionBar().getTitle().toString());
        ImageView cell = g.getChildAt(0).findViewById(R.id.image_view_image_select);
        Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        // The pixel is sampled at the centre of whatever bitmap the cell holds, so scaling of the
        // thumbnail does not affect the check.
        assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        TestDevice.press(videos.findViewById(R.id.fab));
        assertEquals(MediaStore.INTENT_ACTION_VIDEO_CAMERA, shadowOf(videos).getNextStartedActivity().getAction());

        // Third gets the largest second argument and is not announced, so only the pull-to-refresh
        // below can bring it into the grid, and it sorts first.
        TestDevice.video("third.mp4", 1_700_000_000_000L);
        View pull = videos.findViewById(R.id.circleRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A downward drag from y 10 to 900 over 30 ms; the 2100 ms idle then lets the refresh
        // animation and the reload complete.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 900, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 900, 0));
        idle(2100);
        assertEquals(3, g.getAdapter().getCount());
        assertEquals("third.mp4", name(g, 0));
    }

    @Test
    public void selectShareAndDeleteToTrashWithRows() throws Exception {
        VideoSelectActivity a = openGrid();
        GridView g = grid(a);
        // The long press selects position 0 and starts the action mode, and the tap adds position
        // 1, giving the "2 selected" title.
        longPress(g, 0);
        tap(g, 1);
        ActionMode mode = (ActionMode) field(a, "actionMode");
        assertEquals("2 selected", mode.getTitle().toString());

        action(a, R.id.menu_item_share_video);
        // The share goes through a chooser, so the real share intent sits in EXTRA_INTENT; its
        // streams follow grid order, newer then older.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(Uri.fromFile(newer), streams.get(0));
        assertEquals(Uri.fromFile(older), streams.get(1));

        action(a, R.id.menu_item_delete_video);
        // With the box ticked, the delete moves both files into trash instead of only hiding them,
        // which is what the "Saved to trash" toast and the rows below check.
        checkBoxInDialog();
        tapInDialog("Yes,delete it!");
        assertFalse(newer.exists());
        assertFalse(older.exists());
        assertEquals(0, g.getAdapter().getCount());
        assertEquals("Saved to trash", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogText().contains("Deleted!"));
        File trash = new File(AppConstants.trashPath);
        int rows = 0;
        for (File f : trash.listFiles()) {
            // The trash folder also holds a .nomedia marker, which has no row.
            if (f.getName().equals(".nomedia")) continue;
            // Rows are looked up by the temporary file name in trash, and each row keeps the
            // video's original path, which restore later relies on.
            TrashEntry row = AppDatabase.getInstance(a).trashDao().findByTempFileName(f.getName());
            assertTrue(row.getPath().equals(newer.getPath()) || row.getPath().equals(older.getPath()));
            rows++;
        }
        assertEquals(2, rows);
    }

    @Test
    public void viewPagesVideosInThePlayerAndItsMenuActsOnTheShownOne() throws Exception {
        // the device's codec reads these from the file
        ShadowMediaMetadataRetriever.addMetadata(newer.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        // Only newer gets width, height and mime metadata, because the Details dialog is opened
        // for newer after the swipe.
        ShadowMediaMetadataRetriever.addMetadata(newer.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(newer.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        VideoSelectActivity grid = openGrid();
        // Tapping position 1 opens the player on older, so the pager must start at item 1, not 0.
        tap(grid(grid), 1);
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), open.getComponent().getClassName());

        VideoViewActivity v = Robolectric.buildActivity(VideoViewActivity.class, open).setup().get();
        TestDevice.settle();
        android.support.v4.view.ViewPager pager = v.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(older.getPath(), shadowOf(first(shownPage(pager), VideoView.class)).getVideoPath());
        View menu = v.findViewById(R.id.gooey_menu);
        // The floating menu stays hidden until the shown page is tapped.
        assertEquals(View.GONE, menu.getVisibility());
        shownPage(pager).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        swipe(pager, 0.1f, 0.9f);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(newer.getPath(), shadowOf(first(shownPage(pager), VideoView.class)).getVideoPath());
        // Videos offer no "Set as" entry; find returning null proves the label is absent from the
        // menu.
        assertNull(find(menu, "Set as"));

        // Each action first presses "+" to open the menu and then presses the item.
        TestDevice.press(find(menu, "+"));
        TestDevice.press(find(menu, "Details"));
        String content = dialogText();
        assertTrue(content, content.contains("Name: newer.mp4"));
        assertTrue(content, content.contains("Width: 640") && content.contains("Height: 360"));
        assertTrue(content, content.contains("Mime Type: video/mp4"));

        TestDevice.press(find(menu, "+"));
        TestDevice.press(find(menu, "Share"));
        Intent share = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(Uri.fromFile(newer), streams.get(0));

        TestDevice.press(find(menu, "+"));
        TestDevice.press(find(menu, "Delete"));
        checkBoxInDialog();
        tapInDialog("Yes,delete it!");
        assertFalse(newer.exists());
        // With one of two videos deleted, the player's private list holds only older.
        assertEquals(1, ((ArrayList<?>) field(v, "videos")).size());
        assertEquals("Saved to trash", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoTrashListsRestoresToTheRowPathDeletesAndZips() throws Exception {
        VideoSelectActivity a = openGrid();
        GridView g = grid(a);
        longPress(g, 0);
        tap(g, 1);
        action(a, R.id.menu_item_delete_video);
        checkBoxInDialog();
        tapInDialog("Yes,delete it!");
        // Trash now holds the two trashed videos, which have rows, plus a loose file without a
        // row; the trash grid lists all three.
        File loose = inTrash("loose.mp4");

        TestDevice.press(find(a.findViewById(R.id.toolbar), "Trash"));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoTrashActivity.class.getName(), open.getComponent().getClassName());
        VideoTrashActivity t = Robolectric.buildActivity(VideoTrashActivity.class, open).setup().get();
        TestDevice.settle();
        GridView tg = grid(t);
        assertEquals(3, tg.getAdapter().getCount());

        // share and zip all three
        longPress(tg, 0);
        tap(tg, 1);
        tap(tg, 2);
        // Share and zip in the trash screen use the image menu ids.
        action(t, R.id.menu_item_share_image);
        Intent share = shadowOf(t).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        action(t, R.id.menu_item_zip_image);
        tapInDialog("Yes");
        idle(300);
        // The archive name and folder are fixed, and the zip holds one entry per selected file.
        ZipFile zip = new ZipFile(new File(AppConstants.zipFolder, "archive.zip"));
        assertEquals(3, zip.size());
        zip.close();

        // restore the two trashed ones: back at their own paths
        for (int i = 0; i < tg.getAdapter().getCount(); i++) {
            // Selects every item except the loose one. The first match starts the action mode with
            // a long press and later matches add to it with taps, so the result does not depend on
            // the trash grid's order.
            if (!name(tg, i).equals("loose.mp4")) {
                if (field(t, "actionMode") == null) longPress(tg, i); else tap(tg, i);
            }
        }
        action(t, R.id.menu_item_restore_image);
        tapInDialog("Yes");
        idle(300);
        // Both rowed videos go back to the original paths stored in their rows.
        assertTrue(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, tg.getAdapter().getCount());

        // delete the last one for good once the undo offer times out
        longPress(tg, 0);
        action(t, R.id.menu_item_delete_image);
        // The item leaves the list at once, but the file stays on disk until the undo offer times
        // out.
        assertEquals(0, tg.getAdapter().getCount());
        assertTrue(loose.exists());
        idle(10_100);
        assertFalse(loose.exists());
    }

    @Test
    public void openWithPlaysAFileOrContentVideoFullScreenAndBackLeaves() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(newer), "video/mp4");
        // A file Uri with a video type makes the activity add the player as the last child of the
        // content view.
        VideoOpenWithActivity a = Robolectric.buildActivity(VideoOpenWithActivity.class, view).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        View player = content.getChildAt(content.getChildCount() - 1);
        assertTrue(player instanceof hb.xvideoplayer.VideoPlayer);
        VideoView video = first(player, VideoView.class);
        assertEquals(Uri.fromFile(newer).toString(), shadowOf(video).getVideoPath());
        // Playback starts on create, with no user action needed.
        assertTrue(video.isPlaying());

        // The first back only removes the player view; the second back finishes the activity.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertNull(player.getParent());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // A content Uri is handed to the VideoView unchanged, as its string form.
        Uri shared = Uri.parse("content://media/external/video/media/1");
        a = Robolectric.buildActivity(VideoOpenWithActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(shared, "video/mp4")).setup().get();
        content = a.findViewById(android.R.id.content);
        player = content.getChildAt(content.getChildCount() - 1);
        assertEquals(shared.toString(), shadowOf(first(player, VideoView.class)).getVideoPath());
        a.onBackPressed();
    }
}
