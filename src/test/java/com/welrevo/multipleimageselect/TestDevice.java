/*
 * Test helpers that put a Robolectric device into a known state and act on it as a user would.
 * setUp must run first in every test: it registers MediaStoreProvider under the "media" authority,
 * points the AppConstants folders at external storage, clears static fragment and database
 * singletons through reflection, marks the tutorial as seen and optionally grants permissions.
 * photo and video write real files that the store can find later. press sends touch events through
 * the window, and settle drains the main looper while the app's background threads finish.
 */
package com.welrevo.multipleimageselect;

import android.Manifest;
import android.app.Application;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.helpers.PreferenceHelper;
import com.welrevo.multipleimageselect.sqliteroom.AppDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import mediastore.MediaStoreProvider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device a test runs on: the media store, the user's permission answers, photos and videos
 * on external storage, and the app's static state (folders, limit, fragments, database) set back as on a
 * fresh start.
 */
public final class TestDevice {

    /**
     * Not instantiable; every member is static.
     */
    private TestDevice() {
    }

    /** Registers the media store, points the app's folders at this test's storage, grants. */
    public static Application setUp(boolean granted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The store answers under the "media" authority for the whole test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyGallery";
        // Every app folder lives under MyGallery in this test's external storage, so files written
        // by the trash, zip, edit and restore code can be listed and checked.
        AppConstants.trashPath = folder + "/.trash";
        AppConstants.zipFolder = folder + "/Zips";
        AppConstants.galleryDir = folder + "/Edited";
        AppConstants.restoreFolder = folder + "/Restored";
        // The default selection limit; a test may lower it afterwards, as PhotoGridJobsTest does
        // with 2.
        AppConstants.selectionLimit = 10;
        // The two static fragment fields are set to null through reflection, so the next
        // GalMainActivity builds its fragments afresh rather than reusing ones left over from an
        // earlier test.
        for (String name : new String[]{"homeFragment", "imageMapFragment"}) {
            Field field = GalMainActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Clearing the database singleton makes AppDatabase.getInstance open it anew for this
        // test.
        Field database = AppDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        // the user has seen the first-run tutorial
        PreferenceHelper.getEditor(app).putString("tapToTarget1", "yes").putString("tapToTarget235", "yes").commit();
        // With granted false nothing is granted here, and a test denies the permissions it needs
        // explicitly.
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        }
        return app;
    }

    /** Writes a real JPEG of the given size into Pictures/album, modified at the given time. */
    public static File photo(String album, String name, int width, int height, long modified) throws Exception {
        // The album is the parent folder under Pictures, so photo("Trips", "old.jpg", ...) ends up
        // in Pictures/Trips/old.jpg.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                album + "/" + name);
        file.getParentFile().mkdirs();
        // A real decodable image whose left half is red and right half is blue, so decoders report
        // the given size; a 60x20 photo comes back as a 60-wide bitmap.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, x < width / 2 ? Color.RED.getRGB() : Color.BLUE.getRGB());
        }
        ImageIO.write(image, "jpg", file);
        // The modified time is what orders photos newest first in the tests, so it is set after
        // writing, which would otherwise stamp the current time.
        file.setLastModified(modified);
        return file;
    }

    /** Writes a small file named as a video into Movies/. */
    public static File video(String name, long modified) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes; only the name marks the file as a video.
            out.write(new byte[2048]);
        }
        file.setLastModified(modified);
        return file;
    }

    /** A finger's tap at the centre of the view. */
    public static void press(View view) {
        // Both coordinates are the centre relative to the view itself; the overload below moves
        // them into window coordinates.
        press(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * A finger's tap at a point of the view, sent to its window as the screen sends it: it fails
     * when the view has no room on screen, and misses the view when another one, such as the
     * action bar, lies over the point.
     */
    public static void press(View view, float x, float y) {
        // a finger comes after the next frame has laid the screen out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        // room is 24 dp in pixels; at density 2 that is 48 px, and the view must show at least
        // that much in each direction.
        Rect shown = new Rect();
        int room = (int) (24 * view.getResources().getDisplayMetrics().density);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Offsets the point by the view's place in its window, since the events go to the root
        // view.
        x += at[0];
        y += at[1];
        // Fails unless the view is shown, has a visible rectangle at least room by room, and that
        // rectangle holds the point.
        assertTrue(view + " has no room on screen", view.isShown() && view.getGlobalVisibleRect(shown)
                && shown.width() >= room && shown.height() >= room && shown.contains((int) x, (int) y));
        // Both events share one down time and the UP comes 50 ms later, which reads as a short tap
        // rather than a long press.
        long t = SystemClock.uptimeMillis();
        // Sent to the root so the normal hit test picks the receiver; a view lying over the point
        // takes the tap instead.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handlers the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and lets the app's loader threads finish. */
    public static void settle() throws InterruptedException {
        // Four rounds of idling the main looper with a 50 ms real sleep after each, about 200 ms
        // of wall time in all, give worker threads time to post their results.
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A final idle runs whatever the threads posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
