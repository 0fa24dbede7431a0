/*
 * Launches the app inside Robolectric the way a launcher would and follows it through its first
 * screens. Optional media is copied into the public Pictures and Movies folders and
 * MediaStoreProvider is registered under the authority "media" before anything starts. The
 * launcher activity is resolved from the package, and each explicit activity a screen starts is
 * launched next until none is. The last screen's visible texts are printed and its decor view is
 * drawn to target/start.png.
 */
package com.solnozo.memories.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric, its host here, as the system would launch it. Not a
 * test; run with {@code mvn -q test-compile exec:java [-Dstart.media=FOLDER]}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Runs the single @Test through JUnit so the Robolectric runner builds its environment;
        // the exit code is 0 only when it passed.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String media = System.getProperty("start.media");
        if (media != null) copyMedia(new File(media));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The user answers the permission dialogs with "allow".
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first activity in this package that answers MAIN/LAUNCHER; get(0) throws if there is
        // none.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() runs create, start, post-create, resume and visible, so each screen reaches
            // the state a user would see.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            System.out.println("started " + type.getName());
            intent = shadowOf(activity).getNextStartedActivity();
            // Intents without a component are only logged; the chain follows the first explicit
            // one and ends when the activity started none.
            while (intent != null && intent.getComponent() == null) {
                System.out.println("sent " + intent);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // createBitmap rejects a zero width or height, so a window that was never laid out still
        // yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/start.png");
    }

    /**
     * Five rounds of idling the main looper with 100 ms pauses let background work post results
     * back; the final idle runs whatever the last pause delivered.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void copyMedia(File folder) throws Exception {
        File[] files = folder.listFiles();
        if (files == null) throw new IllegalArgumentException("no folder " + folder);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            // Matched on the lower-cased name, so CLIP.MOV goes to Movies and photo.JPG to
            // Pictures; any other extension counts as a picture.
            String dir = name.matches(".*\\.(mp4|3gp|mkv|webm|avi|mov)") ? Environment.DIRECTORY_MOVIES
                    : Environment.DIRECTORY_PICTURES;
            File target = new File(Environment.getExternalStoragePublicDirectory(dir), file.getName());
            target.getParentFile().mkdirs();
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view ends the walk for its whole subtree, so only texts of views
        // visible through all their ancestors are printed, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
