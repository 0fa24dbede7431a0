/*
 * Lists photo albums from the media store and returns the image selection to this screen's caller.
 * onStart creates a main-thread Handler and a ContentObserver on the images table, then asks for
 * permission; a grant posts message 1001, which starts AlbumLoadTask on a background thread. The
 * task reports back through the Handler: 2001 shows the progress bar on a first load, 2002 carries
 * the new album list and 2005 reports a failed query. onStop stops the thread, unregisters the
 * observer and drops the Handler, so sendMessage does nothing until the next onStart.
 */
package com.welrevo.multipleimageselect.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.adapter.AlbumAdapter;
import com.welrevo.multipleimageselect.models.AlbumItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Grid of photo albums (MediaStore buckets), each shown with its newest photo. The first cell
 * opens all photos, the others one album, in ImageSelectActivity; the selection made there is
 * handed back to this screen's caller.
 */
public class AlbumSelectActivity extends PermissionActivity {

    /**
     * Index 0 is the all-photos entry and the rest hold one entry per bucket. The list is refilled
     * in place on message 2002 because the adapter holds this same list.
     */
    private ArrayList<AlbumItem> albums;
    private AlbumAdapter adapter;
    private GridView gridView;
    private ProgressBar progressBar;
    private TextView errorView;
    /**
     * The current AlbumLoadTask thread, or null before the first load; only reloadAlbums replaces
     * it.
     */
    private Thread loadThread;
    /**
     * Exists only between onStart and onStop; sendMessage checks for null so late posts are
     * dropped.
     */
    private Handler handler;
    private ContentObserver mediaObserver;

    /**
     * Column 0 is the bucket name and column 1 the file path; AlbumLoadTask looks the columns up
     * by these entries.
     */
    private final String[] projection = new String[]{
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window transition on opening, in line with onBackPressed and the no-animation flag on
        // the image grid intent.
        overridePendingTransition(0, 0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_album_select);
        setRootView(findViewById(R.id.layout_album_select));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.album_select_title);
        }

        errorView = (TextView) findViewById(R.id.text_view_error);
        errorView.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_album_select);
        gridView = (GridView) findViewById(R.id.grid_view_album_select);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AlbumSelectActivity.this, ImageSelectActivity.class);
                // position indexes albums, the same list the adapter shows, so cell 0 is the
                // all-photos entry.
                if (position == 0) {
                    // ImageSelectActivity reads "all" as a name array: the first name is its
                    // title, and any length but one loads every photo.
                    String[] names = new String[albums.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = albums.get(i).name;
                    }
                    intent.putExtra("all", names);
                } else {
                    intent.putExtra("album", albums.get(position).name);
                }
                // The caller's limit is passed through, 10 when the caller gave none.
                intent.putExtra("limit", getIntent().getIntExtra("limit", 10));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Request code 2000 is the one onActivityResult accepts.
                startActivityForResult(intent, 2000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The "images" chosen in ImageSelectActivity go back to whoever opened the albums.
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album_select, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar's back arrow behaves like the back key, including the suppressed transition.
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (i == R.id.menu_item_trash_image) {
            Intent intent = new Intent(this, TrashActivity.class);
            intent.putExtra("isTrashScreen", true);
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resets the column count and cell size for the new orientation without reloading the
        // albums.
        updateGridColumns(newConfig.orientation);
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void onStart() {
        super.onStart();
        // A new handler on each start, because onStop clears its queue and drops it.
        handler = new Handler() {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Sent by onPermissionGranted; a load started here begins on the main thread.
                    case 1001:
                        reloadAlbums();
                        break;
                    // AlbumLoadTask sends this only while no adapter exists, so only the first
                    // load hides the grid.
                    case 2001:
                        progressBar.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;
                    case 2002:
                        // The list is swapped here, on the main thread, and the adapter keeps it.
                        if (albums == null) albums = new ArrayList<>();
                        albums.clear();
                        albums.addAll((ArrayList<AlbumItem>) msg.obj);
                        // The first list creates the adapter and shows the grid; later lists only
                        // refresh the adapter over the same list.
                        if (adapter == null) {
                            adapter = new AlbumAdapter(getApplicationContext(), albums);
                            gridView.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            // Cell size is set through the adapter, so the columns are fixed once
                            // it exists.
                            updateGridColumns(getResources().getConfiguration().orientation);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    // Sent when the media store query returns no cursor.
                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
        // The observer is given the handler, so onChange runs on the main thread and any change to
        // the images table restarts the load.
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                reloadAlbums();
            }
        };
        // false: notified for this URI itself only, not for its descendants.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
        requestPermissionIfNeeded();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The load thread is joined before the queue is cleared, so no message it posts can arrive
        // afterwards.
        stopLoadThread();
        getContentResolver().unregisterContentObserver(mediaObserver);
        mediaObserver = null;
        if (handler != null) {
            // Also removes a 2002 already queued but not yet handled.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        albums = null;
        if (adapter != null) adapter.clear();
        gridView.setOnItemClickListener(null);
    }

    @Override
    protected void onPermissionGranted() {
        // Routed through the handler, so a grant arriving after onStop starts no load.
        sendMessage(1001, null);
    }

    @Override
    protected void onPermissionDenied() {
        // Denial leaves an empty screen: no progress bar, no grid and no error text.
        progressBar.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.INVISIBLE);
    }

    private void sendMessage(int what, Object obj) {
        if (handler == null) return;
        handler.obtainMessage(what, obj).sendToTarget();
    }

    private void updateGridColumns(int orientation) {
        WindowManager mngr = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mngr.getDefaultDisplay().getMetrics(metrics);
        if (adapter != null) {
            // Portrait gives 3 columns and landscape 5, each cell being the screen width divided
            // by that count: a 1080-pixel-wide screen gives 360-pixel cells in portrait and 216 in
            // landscape; any orientation other than portrait counts as landscape.
            adapter.setItemSize(orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 3 : metrics.widthPixels / 5);
        }
        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }

    private void reloadAlbums() {
        // At most one load runs at a time; the earlier one is interrupted and joined.
        stopLoadThread();
        loadThread = new Thread(new AlbumLoadTask());
        loadThread.start();
    }

    private void stopLoadThread() {
        // No thread yet, or one that has finished: nothing to stop.
        if (loadThread == null || !loadThread.isAlive()) return;
        // Only sets the flag; the task checks it once per row, so a blocking query still runs to
        // its end before the join returns.
        loadThread.interrupt();
        try {
            loadThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private class AlbumLoadTask implements Runnable {

        @Override
        public void run() {
            // Background priority keeps the scan from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Later reloads keep the current grid on screen while they run.
            if (adapter == null) sendMessage(2001, null);

            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED);
            // With no cursor there is no list to send; the error text replaces the progress bar.
            if (cursor == null) {
                sendMessage(2005, null);
                return;
            }
            ArrayList<AlbumItem> temp = new ArrayList<>();
            // Bucket names that already have an entry in temp.
            HashSet<String> buckets = new HashSet<>();
            // Sorted by DATE_ADDED ascending, so walking backwards meets each album's newest photo
            // first: it becomes the cover. The all-photos entry comes first, with the newest photo.
            if (cursor.moveToLast()) {
                do {
                    // Thread.interrupted also clears the flag; the task then ends without posting,
                    // so an interrupted load never replaces the list.
                    if (Thread.interrupted()) {
                        cursor.close();
                        return;
                    }
                    String bucket = cursor.getString(cursor.getColumnIndex(projection[0]));
                    String path = cursor.getString(cursor.getColumnIndex(projection[1]));
                    // Rows lacking a bucket or path, or whose file is gone, are skipped, so an
                    // album appears only if at least one of its files exists.
                    if (bucket == null || path == null || !new File(path).exists()) continue;
                    // The first valid row is the newest photo overall; it becomes the all-photos
                    // cover ahead of its own album's entry.
                    if (temp.isEmpty()) temp.add(new AlbumItem(getString(R.string.album_select_all), path));
                    // add returns false for a bucket already seen, so only each bucket's newest
                    // row adds an entry.
                    if (buckets.add(bucket)) temp.add(new AlbumItem(bucket, path));
                } while (cursor.moveToPrevious());
            }
            cursor.close();
            // An empty store still sends an empty list, and the first such message creates an
            // empty adapter.
            sendMessage(2002, temp);
        }
    }
}
