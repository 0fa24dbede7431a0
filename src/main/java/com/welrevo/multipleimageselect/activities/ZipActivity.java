/*
 * Reads the entries of the zip folder into ZipFileItem rows and shows them through ZipAdapter.
 * onCreate builds the toolbar, binds the adapter to the zipFiles list and starts the banner ad,
 * and only then calls loadZipFiles, which refills that same list in place and notifies the
 * adapter.
 */
package com.welrevo.multipleimageselect.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.adapter.ZipAdapter;
import com.welrevo.multipleimageselect.models.ZipFileItem;
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.helpers.DateFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the files in AppConstants.zipFolder in a vertical list, with a banner ad below.
 */
public class ZipActivity extends AppCompatActivity {

    /**
     * Handed to the adapter in onCreate; loadZipFiles refills it with clear and addAll instead of
     * assigning a new list.
     */
    private ArrayList<ZipFileItem> zipFiles = new ArrayList<>();

    private RecyclerView recyclerView;

    private ZipAdapter adapter;

    private com.google.android.gms.ads.AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0,0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_zip);

        // Custom toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Custom Actionbar
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // The up arrow shown here is handled in onOptionsItemSelected as a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Zip files");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_zip);

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new ZipAdapter(ZipActivity.this, zipFiles);
        recyclerView.setAdapter(adapter);

        // Admob
        MobileAds.initialize(this, getString(R.string.ca_app_pub_id));
        // MobileAds is initialized with the app id from resources before this banner loads its
        // request.
        adView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Keeps the banner shown only while an ad is loaded; a failed load or a closed ad fades it
        // out and removes it from the layout.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                adView.animate().alpha(1);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.animate().alpha(0);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                adView.animate().alpha(0);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void d() {
            }
        });

        loadZipFiles();
    }


    /**
     * Builds one row per entry in AppConstants.zipFolder, skipping .nomedia, with size, formatted
     * modification date and absolute path. If the folder is not a directory, the list is left as
     * it was.
     */
    void loadZipFiles()
    {
        // LOAD ZIP FILES
        if(zipFiles == null)
            zipFiles = new ArrayList<>();

        // Getting zips
        File f = new File(AppConstants.zipFolder +"/");
        if (f.isDirectory())
        {
            File[] files = f.listFiles();
            // The listing is null when the folder cannot be read; the list then stays empty.
            if (files == null) return;

            List<ZipFileItem> fileItemList = new ArrayList<ZipFileItem>(files.length);

            for(int i=0;i<files.length;i++)
            {
                if(!files[i].getName().equals(".nomedia"))
                {
                    long filesize = files[i].length();
                    // Sizes below 1 MiB are whole KB and larger ones whole MB, both by integer
                    // division: 500000 bytes gives 488 KB and 3500000 bytes gives 3 MB.
                    String size = filesize<1024*1024? (""+filesize/1024+" KB"):(""+(filesize/1024/1024)+" MB");

                    fileItemList.add(new ZipFileItem( files[i].getName(), size +"", DateFormatter.formatDate(files[i].lastModified())+"",files[i].getAbsolutePath()));
                }
            }
            // Reverses the order in which listFiles returned the entries; this code does no
            // sorting of its own.
            Collections.reverse(fileItemList);
            zipFiles.clear();
            zipFiles.addAll(fileItemList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true for every item, so all selections count as handled. Home acts as back, and the
     * transition is cleared in either case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();

        }
        overridePendingTransition(0,0);
        return true;
    }
}
