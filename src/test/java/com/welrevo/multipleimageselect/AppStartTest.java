package com.welrevo.multipleimageselect;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;

import com.solnozo.memories.android.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GalMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(20, next.getIntExtra("limit", 0));
        assertTrue(main.isFinishing());

        GalMainActivity gallery = Robolectric.buildActivity(GalMainActivity.class, next).setup().get();
        TestDevice.settle();
        BottomNavigationView nav = gallery.findViewById(R.id.navigation);
        assertEquals(4, nav.getChildCount());
        assertTrue(gallery.findViewById(R.id.imageViewPhotos).isShown());
    }
}
