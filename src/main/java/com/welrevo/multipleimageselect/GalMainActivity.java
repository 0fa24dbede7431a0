/*
 * Hosts a four-page ViewPager kept in step with a BottomNavigationView in both directions. A page
 * swipe updates the selected nav item, and a nav tap moves the pager through selectTab. onCreate
 * sets a transparent, edge-to-edge status bar by API level. It also stores the "limit" extra in
 * AppConstants.selectionLimit and starts NotifyOnNewPhotoService. onStart shows a one-time
 * tutorial, tracked by a preference, followed by the home fragment's own tutorial. The static
 * homeFragment and imageMapFragment are shared between the adapter, the tutorial code and
 * permission forwarding.
 */
package com.welrevo.multipleimageselect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.b.a.c;
import com.welrevo.multipleimageselect.geotag.HomeFragment;
import com.welrevo.multipleimageselect.geotag.ImageGeoTagMapsFragment;
import com.welrevo.multipleimageselect.geotag.SettingsFragment;
import com.welrevo.multipleimageselect.geotag.AppPromoFragment;
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.helpers.PreferenceHelper;
import com.welrevo.multipleimageselect.imageeditor.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GalMainActivity extends BaseActivity {

    private ViewPager viewPager;
    private BottomNavigationView bottomNav;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Being static, this instance outlives the activity and is reused by getItem(0) and by
     * showTapTargetTutorial, so both act on the same fragment.
     */
    private static HomeFragment homeFragment = null;
    /**
     * Replaced each time getItem(1) runs, and read only when forwarding the permission result.
     */
    private static ImageGeoTagMapsFragment imageMapFragment;

    /**
     * Sets or clears only the given bits and keeps the other window flags. For example, with bits
     * = FLAG_TRANSLUCENT_STATUS, on=true ORs that bit in, and on=false ANDs with its complement.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static class GalPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must match the four cases in getItem, selectTab and onPageSelected; a higher count would
         * make getItem return null for the extra page.
         */
        private static int pageCount = 4;
        private FragmentManager fragmentManager;


        public GalPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;


        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int i) {
            // Cases 1 to 3 build a new fragment on every call. Only case 0 reuses the static
            // instance.
            switch (i) {
                case 0:
                    if (homeFragment == null) { // see if it's existing here
                        homeFragment = new HomeFragment(); // if not, then create
                    }
                    return homeFragment;
                case 1:
                    return imageMapFragment = new ImageGeoTagMapsFragment();
                case 2:
                    return new AppPromoFragment();
                case 3:
                    return new SettingsFragment();
            }
            return null;
        }
    }

    /**
     * Maps each menu ID to its page index; an unknown ID leaves the pager where it is.
     */
    private void selectTab(int itemId) {

        if (itemId == R.id.action_home) {

            viewPager.setCurrentItem(0);
        } else if (itemId == R.id.action_image_map) {

            viewPager.setCurrentItem(1);
        } else if (itemId == R.id.action_other) {

            viewPager.setCurrentItem(2);
        } else if (itemId == R.id.action_setting) {

            viewPager.setCurrentItem(3);
        }
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gal_main);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Translucent status is turned on only for KitKat, the versions before Lollipop, where
        // setStatusBarColor does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(GalMainActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // These flags lay content out behind the status bar, so the pages draw under it.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, translucency is cleared and the bar is made transparent by color
            // instead, which keeps the same edge-to-edge look.
            setWindowFlag(GalMainActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Intent intent = getIntent();
        if (intent == null) {

            finish();
        }


        // With no "limit" extra, the selection limit defaults to 10.
        AppConstants.selectionLimit = intent.getIntExtra("limit", 10);
        startService(new Intent(this, com.welrevo.multipleimageselect.Services.NotifyOnNewPhotoService.class));

        //set up view pager
        viewPager = findViewById(R.id.viewpager);
        // With four pages, a limit of 4 keeps every other page alive, so fragments are not
        // destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new GalPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // bottomNav is assigned only after this listener is added. That is safe because the
        // callback runs later, once the field has been set.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                switch (i) {
                    case 0: {
                        bottomNav.setSelectedItemId(R.id.action_home);
                        break;
                    }
                    case 1: {
                        bottomNav.setSelectedItemId(R.id.action_image_map);
                        break;
                    }
                    case 2: {
                        bottomNav.setSelectedItemId(R.id.action_other);
                        break;
                    }
                    case 3: {
                        bottomNav.setSelectedItemId(R.id.action_setting);
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //set up bottom navigation
        bottomNav = findViewById(R.id.navigation);
        // This call runs before the item listener is attached, so it does not call selectTab
        // during setup.
        bottomNav.setSelectedItemId(R.id.action_home);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                selectTab(item.getItemId());
                // Returning true lets the nav bar show the tapped item as selected.
                return true;
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is forwarded, and only after the map fragment has been created.
        if (requestCode == 1)
            if (imageMapFragment != null)
                imageMapFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Because this runs on every start, the preference check decides each time which tutorial
        // to show.
        showTapTargetTutorial();
    }

    private void showTapTargetTutorial() {


        // A null value means the tutorial sequence has never finished.
        String s = PreferenceHelper.getPreferences(this).getString("tapToTarget1", null);
        if (s == null) {
            c sequence = new c(this);
            sequence.a(buildTapTargets()).a(new c.a_2() {
                @Override
                public void a() {
                    // Writing "yes" means later starts take the else branch and skip this
                    // sequence.
                    PreferenceHelper.getEditor(GalMainActivity.this).putString("tapToTarget1", "yes").commit();

                    //show tutorial of home fragment
                    homeFragment.showTutorial();
                }

                @Override
                public void a(com.b.a.b targt, boolean clicked) {
                }

                @Override
                public void a(com.b.a.b target) {
                }


            }).a();


        } else {

            //show only if their tap target tutorial is completed
            if (homeFragment == null)
                homeFragment = new HomeFragment();
            // After the first run, each start goes straight to the home fragment's tutorial, and
            // the fragment is created first if the adapter has not made it yet.
            homeFragment.showTutorial();
        }


    }

    List<com.b.a.b> buildTapTargets() {
        List<com.b.a.b> tapTargets = new ArrayList<>();
        // The list holds one entry, built for the view with ID action_image_map, with a title and
        // a description.
        tapTargets.add(com.b.a.b.a(findViewById(R.id.action_image_map), "Image Map", "Tap here to see photos on map where it is clicked!")
                .a(R.color.multiple_image_select_primary)
                .a(0.96f)
                .b(R.color.white)
                .f(20)
                .d(R.color.white)
                .g(10)
                .e(R.color.white)
                .c(R.color.white)
                .a(Typeface.SANS_SERIF)
                .h(R.color.white)
                .b(true).c(false)
                .d(true)
                .a(false)
                .a(getResources().getDrawable(R.drawable.ic_map))
                .i(60));


        return tapTargets;
    }


}
