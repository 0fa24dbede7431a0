/*
 * Tests the gallery's surrounding features: the first-run tutorial targets, the "other" and
 * settings tabs, store links, ads, the notification switch, the cache size and clearing, and
 * sharing. Each test opens GalMainActivity on a fresh simulated device, switches tabs through the
 * bottom navigation and finds the tab's view by its pager fragment tag. Tutorial progress and the
 * switch state live in the app preferences, so tests that restart the screen check what a second
 * start shows.
 */
package com.welrevo.multipleimageselect.geotag;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.welrevo.multipleimageselect.GalMainActivity;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.TestDevice;
import com.welrevo.multipleimageselect.helpers.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    private static final String MAP = "Tap here to see photos on map";
    private static final String PHOTOS = "Tap here to see all photos from device!";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestDevice.setUp(true);
    }

    /**
     * Builds the gallery with a limit of 20, runs it to resumed and lets background work settle.
     */
    private ActivityController<GalMainActivity> start() throws Exception {
        ActivityController<GalMainActivity> c = Robolectric.buildActivity(GalMainActivity.class,
                new Intent(app, GalMainActivity.class).putExtra("limit", 20)).setup();
        TestDevice.settle();
        return c;
    }

    private static ArrayList<View> find(GalMainActivity a, String text) {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out;
    }

    /** Taps the tutorial overlay that shows the given title. */
    private static void tapTarget(GalMainActivity a, String title) throws Exception {
        // Exactly one view may carry the title; the overlay that takes the tap is the title view's
        // grandparent.
        ArrayList<View> views = find(a, title);
        assertEquals(title, 1, views.size());
        ((View) views.get(0).getParent().getParent()).performClick();
        TestDevice.settle();
    }

    private static View page(GalMainActivity a, int tab) throws Exception {
        a.findViewById(tab).performClick();
        TestDevice.settle();
        // Pager fragments are tagged "pager:<pager id>:<index>". The "other" tab is index 2, and
        // any other tab id passed here is read as index 3.
        return (View) a.getFragmentManager().findFragmentByTag("pager:" + R.id.viewpager + ":"
                + (tab == R.id.action_other ? 2 : 3)).getView();
    }

    private static void ripple(View view) {
        TestDevice.press(view);
        // The 250 ms idle lets the ripple finish, because the click is delivered only after that.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    @Test
    public void tutorialShowsMapTargetThenHomeTargetsOnceOnly() throws Exception {
        // Cleared preferences make this a first run.
        PreferenceHelper.getEditor(app).clear().commit();
        ActivityController<GalMainActivity> first = start();
        GalMainActivity a = first.get();
        // On a first run only the map target shows; the home targets wait until it is tapped.
        assertTrue(find(a, PHOTOS).isEmpty());
        tapTarget(a, MAP);
        assertEquals("yes", PreferenceHelper.getPreferences(app).getString("tapToTarget1", null));
        tapTarget(a, PHOTOS);
        tapTarget(a, "Tap here to see all videos from device!");
        // The home targets are stored as done only after the third one is tapped.
        assertEquals(null, PreferenceHelper.getPreferences(app).getString("tapToTarget235", null));
        tapTarget(a, "Tap here to see edited photos");
        assertEquals("yes", PreferenceHelper.getPreferences(app).getString("tapToTarget235", null));
        first.pause().stop().destroy();

        GalMainActivity again = start().get();
        // With both keys set to "yes", a second start shows no targets.
        assertTrue(find(again, MAP).isEmpty());
        assertTrue(find(again, PHOTOS).isEmpty());
    }

    @Test
    public void homeTutorialStillShowsWhenOnlyTheMapOneIsDone() throws Exception {
        // Removes only the home targets' key and leaves tapToTarget1 unchanged; the map target
        // stays hidden while the home targets show again.
        PreferenceHelper.getEditor(app).remove("tapToTarget235").commit();
        GalMainActivity a = start().get();
        assertTrue(find(a, MAP).isEmpty());
        tapTarget(a, PHOTOS);
    }

    @Test
    public void getAppOpensStoreOrElseWebPage() throws Exception {
        GalMainActivity a = start().get();
        View other = page(a, R.id.action_other);
        String id = app.getPackageName() + ".pro";
        // With activity checks on, starting an intent that no app resolves fails, which is how the
        // screen falls back from the store to the web page.
        shadowOf(app).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, resolver("browser"));

        TestDevice.press(other.findViewById(R.id.button_get_app));
        // Only the web intent resolves, so the button opens the web page.
        assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());

        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, resolver("store"));
        other.findViewById(R.id.button_get_app).performClick();
        // Once the market intent resolves too, the store is preferred.
        assertEquals(market.getData(), shadowOf(a).getNextStartedActivity().getData());
    }

    private static ResolveInfo resolver(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }

    @Test
    public void bannersHideWhenNoAdComes() throws Exception {
        GalMainActivity a = start().get();
        // No ad loads in the test, so both banners stay gone.
        assertEquals(View.GONE, page(a, R.id.action_other).findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, page(a, R.id.action_setting).findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void notificationSwitchKeepsItsStateAcrossStarts() throws Exception {
        ActivityController<GalMainActivity> first = start();
        Switch toggle = page(first.get(), R.id.action_setting).findViewById(R.id.switch_notification);
        // The switch starts checked; one press turns it off, and the new state must survive
        // destroying and restarting the screen.
        assertTrue(toggle.isChecked());
        TestDevice.press(toggle);
        first.pause().stop().destroy();

        Switch again = page(start().get(), R.id.action_setting).findViewById(R.id.switch_notification);
        assertFalse(again.isChecked());
    }

    @Test
    public void cacheSizeShowsAndClearCacheAsksThenEmptiesIt() throws Exception {
        write(new File(app.getCacheDir(), "a.bin"), 2048);
        ActivityController<GalMainActivity> c = start();
        View settings = page(c.get(), R.id.action_setting);
        TextView size = settings.findViewById(R.id.txtCacheSize);
        // 2048 bytes / 1024 = 2.0 KB, shown with one decimal.
        assertEquals("2.0 KB", size.getText().toString());

        // Back on screen, the size is read again.
        write(new File(app.getCacheDir(), "glide/b.bin"), 3000);
        // Resuming recounts the cache, including the glide subfolder: (2048 + 3000) / 1024 ≈ 4.93,
        // shown as 4.9 KB.
        c.pause().resume();
        TestDevice.settle();
        assertEquals("4.9 KB", size.getText().toString());

        ripple(settings.findViewById(R.id.rippleViewClearCache));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to clear the Cache", shadowOf(dialog).getMessage().toString());
        // Declining the dialog keeps the cache files.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(new File(app.getCacheDir(), "a.bin").exists());

        ripple(settings.findViewById(R.id.rippleViewClearCache));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.settle();
        // Confirming removes every entry, subfolders included, and the label drops to 0.0 KB.
        assertEquals(0, app.getCacheDir().listFiles().length);
        assertEquals("0.0 KB", size.getText().toString());
    }

    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void tellAFriendSendsTheShareText() throws Exception {
        GalMainActivity a = start().get();
        ripple(page(a, R.id.action_setting).findViewById(R.id.rippleViewTellAFriend));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The share is a chooser wrapping a plain-text send whose text ends with the store page
        // for this package.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=" + app.getPackageName()));
    }
}
