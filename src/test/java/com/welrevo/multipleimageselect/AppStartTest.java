/*
 * Robolectric tests of the app's start and main navigation. The first follows the launcher
 * activity's hand-off to the gallery and checks its four-tab bar; the second drives the view pager
 * by a synthetic swipe and by tapping each tab, checking that pager page, selected tab, shown
 * fragment and a map-only bar item stay in step.
 */
package com.welrevo.multipleimageselect;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solnozo.memories.android.MainActivity;
import com.welrevo.multipleimageselect.geotag.AppPromoFragment;
import com.welrevo.multipleimageselect.geotag.HomeFragment;
import com.welrevo.multipleimageselect.geotag.ImageGeoTagMapsFragment;
import com.welrevo.multipleimageselect.geotag.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp(true);
    }

    @Test
    public void launcherOpensGalleryWithFourTabs() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The launcher activity must start the gallery with a limit extra of 20 and finish itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GalMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(20, next.getIntExtra("limit", 0));
        assertTrue(main.isFinishing());

        GalMainActivity gallery = Robolectric.buildActivity(GalMainActivity.class, next).setup().get();
        TestDevice.settle();
        BottomNavigationView nav = gallery.findViewById(R.id.navigation);
        assertEquals(4, nav.getChildCount());
        // The photos view of the first page must be on screen once the main looper has settled.
        assertTrue(gallery.findViewById(R.id.imageViewPhotos).isShown());
        String[] labels = {"Home", "Image map", "Other", "Settings"};
        for (int i = 0; i < 4; i++) assertEquals(labels[i], ((TextView) nav.getChildAt(i)).getText().toString());
    }

    @Test
    public void swipeMovesTheBarAndTapsPageThroughTheFourFragments() throws Exception {
        GalMainActivity gallery = Robolectric.buildActivity(GalMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalMainActivity.class).putExtra("limit", 20)).setup().get();
        TestDevice.settle();
        ViewPager pager = gallery.findViewById(R.id.viewpager);
        BottomNavigationView nav = gallery.findViewById(R.id.navigation);
        assertTrue(nav.findViewById(R.id.action_home).isSelected());

        // The swipe runs along the vertical middle: down at 90% of the width, eight moves 10%
        // further left every 10 ms, up at 10% after 100 ms, an 80% leftward drag that must land on
        // page 1.
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        TestDevice.settle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(nav.findViewById(R.id.action_image_map).isSelected());
        assertFalse(nav.findViewById(R.id.action_home).isSelected());

        // Tabs are pressed from last to first, so the expected pages are 3, 2, 1, 0; starting from
        // page 1, every press moves the pager.
        int[] tabs = {R.id.action_setting, R.id.action_other, R.id.action_image_map, R.id.action_home};
        Class<?>[] pages = {SettingsFragment.class, AppPromoFragment.class, ImageGeoTagMapsFragment.class, HomeFragment.class};
        for (int i = 0; i < 4; i++) {
            TestDevice.press(nav.findViewById(tabs[i]));
            TestDevice.settle();
            int item = pager.getCurrentItem();
            assertEquals(3 - i, item);
            // the map page's item shows in the bar only while that page is shown
            ArrayList<View> place = new ArrayList<>();
            gallery.getWindow().getDecorView().findViewsWithText(place, "Current place", View.FIND_VIEWS_WITH_TEXT);
            // An absent item counts as not shown.
            assertEquals(item == 1, !place.isEmpty() && place.get(0).isShown());
            // Looked up by the tag "pager:<pager id>:<position>" in the framework fragment
            // manager; the page for each tab must be resumed and its view shown.
            android.app.Fragment shown = gallery.getFragmentManager().findFragmentByTag("pager:" + R.id.viewpager + ":" + item);
            assertEquals(pages[i], shown.getClass());
            assertTrue(shown.isResumed() && shown.getView().isShown());
        }
    }
}
