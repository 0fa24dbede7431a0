/*
 * Shows the device's videos in a grid and lets the user select some, then return, share or delete
 * them. VideoLoadTask runs on a background thread. It snapshots the current selection and queries
 * MediaStore for existing files, newest first. It then refills the shared videos list on the main
 * thread and posts 2002, so the handler builds or redraws the adapter. The handler and a
 * MediaStore content observer exist only between onStart and onStop, and onStop also stops
 * loading. A long press starts a contextual action mode, and selectedCount tracks the flagged
 * items there; deleting moves those items from the list into trashedVideos, where they are either
 * deleted for good after an undo window or moved into the app's trash folder and recorded in the
 * database.
 */
package com.welrevo.multipleimageselect.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.adapter.VideoSelectAdapter;
import com.welrevo.multipleimageselect.models.VideoItem;
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.helpers.FileTrashHelpers;
import com.welrevo.multipleimageselect.helpers.PullToRefresh.CircleRefreshLayout;
import com.welrevo.multipleimageselect.helpers.SweetAlert.SweetAlertDialog;
import com.welrevo.multipleimageselect.sqliteroom.AppDatabase;
import com.welrevo.multipleimageselect.sqliteroom.model.TrashEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VideoSelectActivity extends PermissionActivity {

    /**
     * Root view that the undo snackbar attaches to; it is also handed to the base class through
     * setRootView.
     */
    private RelativeLayout videoSelectLayout;
    private CircleRefreshLayout refreshLayout;
    private AdView adView;

    private ActionBar supportActionBar;
    /**
     * True while taps toggle selection instead of opening a video.
     */
    private boolean inSelectionMode = false;
    /**
     * The single list the adapter displays; the load task refills it in place, and the selection
     * flags live on its items.
     */
    private ArrayList<VideoItem> videos;
    /**
     * Items that the last delete took out of the grid, kept until they are undone, deleted for
     * good or moved to the trash folder.
     */
    private List<VideoItem> trashedVideos = new ArrayList<>();
    private VideoSelectAdapter adapter;
    private GridView gridView;
    private ProgressBar progressBar;
    private TextView errorView;
    private ActionMode actionMode;
    /**
     * Number of flagged items. toggleItemSelected keeps it in step, it resets when the action mode
     * starts or closes, and the 2002 handler overwrites it with the reload's count.
     */
    private int selectedCount;
    /**
     * Loader thread started by runInBackground; stopLoadThread interrupts and joins it.
     */
    private Thread loadThread;
    private Handler handler;
    /**
     * Reloads whenever MediaStore's video table changes; it is registered in onStart and
     * unregistered in onStop.
     */
    private ContentObserver mediaObserver;

    /**
     * The load task reads the columns by their index in this array: 0 is the id, 1 the name, 2 the
     * file path.
     */
    private final String[] videoProjection = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA
    };
    /**
     * Set only when permanent delete is chosen. deletePendingFiles removes files only while this
     * is true, and undo or the deletion clears it.
     */
    private boolean pendingUndo = false;

    /**
     * Drives the selection bar. toggleSelection starts it, and finishing it by any route goes
     * through onDestroyActionMode, which clears leftover selection flags.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_contextual_action_bar_video, menu);
            actionMode = mode;
            // startActionMode calls this before toggleSelection toggles the first item, so each
            // new selection counts from zero.
            selectedCount = 0;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing changes after creation, so it reports the menu as unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.menu_item_add_video) {
                returnSelectedVideos();
                return true;
            } else if (item.getItemId() == R.id.menu_item_share_video) {
                // Shares the selected videos through a chooser; the selection bar stays open.
                checkStoragePermission();
                return true;
            } else if (item.getItemId() == R.id.menu_item_delete_video) {
                // Asks for confirmation; the dialog's checkbox chooses between deleting for good
                // and moving the files to the trash folder.
                new SweetAlertDialog(VideoSelectActivity.this, 3)
                        .setTitleText("Are you sure?")
                        .setContentText("Won't be able to recover this file!")
                        .setCheckboxText("You will be able to recover this file from trash!")
                        .setCancelText("No,cancel plz!")
                        .setConfirmText("Yes,delete it!")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                // Cancelling changes nothing: the videos stay in the grid and stay
                                // selected.
                                sweetAlertDialog.cancel();
                                new SweetAlertDialog(VideoSelectActivity.this, 1)
                                        .setTitleText("Cancelled!")
                                        .setContentText("Your imaginary file is safe.")
                                        .show();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                // The selected items leave the grid first in both branches; the
                                // branch below decides what happens to their files.
                                moveSelectedToTrash();
                                // unchecked: delete for good, with a chance to undo; checked: move to the trash folder
                                if (!sweetAlertDialog.isCheckboxChecked()) {
                                    pendingUndo = true;
                                    showUndoSnackbar(videoSelectLayout);
                                } else {
                                    saveToTrash();
                                }
                                // Finishing the bar runs onDestroyActionMode. selectedCount still
                                // counts the removed items there, so that call resets the count
                                // and leaves selection mode.
                                actionMode.finish();
                                // The listener is set before dismissWithAnimation so the result
                                // dialog appears once this one has gone.
                                sweetAlertDialog.setOnDismissListener(new SweetAlertDialog.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {

                                        new SweetAlertDialog(VideoSelectActivity.this, 2)
                                                .setTitleText("Deleted!")
                                                .setContentText("Your selected file has been deleted!!")
                                                .show();

                                    }
                                });
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Runs only when something is still selected; the route from toggleSelection that
            // reaches zero has already reset the mode itself.
            if (selectedCount > 0) {
                inSelectionMode = false;
                // Clears every item's flag and the count, then redraws the grid.
                showSettingsRationale();
            }
            actionMode = null;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);

        // Going back while a permanent delete is pending deletes the files at once instead of
        // waiting for the snackbar to time out.
        deletePendingFiles();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Switches between 3 and 5 columns when the orientation changes.
        updateGridColumns(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_select);
        videoSelectLayout = (RelativeLayout) findViewById(R.id.layout_video_select);
        setRootView(videoSelectLayout);

        // Creates the trash folder and its .nomedia marker before anything can be trashed.
        showPermissionRationale();
        setSupportActionBar(Toolbar.class.cast(findViewById(R.id.toolbar)));

        final FloatingActionButton myFab = (FloatingActionButton) findViewById(R.id.fab);
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens a camera app in video mode; no result comes back to this screen.
                Intent intent = new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA);
                startActivity(intent);
            }
        });

        MobileAds.initialize(this, getString(R.string.ca_app_pub_id));
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner appears only once an ad has loaded and hides again when the ad closes or
        // fails to load.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                adView.animate().alpha(1f);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                adView.animate().alpha(0f);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void d() {

            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.animate().alpha(0f);
                adView.setVisibility(View.GONE);
            }
        });

        refreshLayout = (CircleRefreshLayout) findViewById(R.id.circleRefreshLayout);

        refreshLayout.setOnRefreshListener(
                new CircleRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefreshComplete() {

                    }

                    @Override
                    public void onRefresh() {
                        // Reloads two seconds after the pull; the refresh spinner stops when the
                        // load's 2002 message arrives.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reloadVideos();
                            }
                        }, 2000);
                    }
                });

        supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setTitle(R.string.video_view);
        }

        final Intent incomingIntent = getIntent();
        if (incomingIntent == null) {
            finish();
        }

        supportActionBar.setTitle("Videos");

        errorView = (TextView) findViewById(R.id.text_view_error);
        errorView.setVisibility(View.INVISIBLE);



        progressBar = (ProgressBar) findViewById(R.id.progress_bar_video_select);
        gridView = (GridView) findViewById(R.id.grid_view_video_select);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap toggles the item; otherwise the whole list and the
                // tapped index go to the viewer screen.
                if (inSelectionMode) {
                    toggleSelection(position);
                } else {
                    Intent i = new Intent(VideoSelectActivity.this, VideoViewActivity.class);
                    i.putParcelableArrayListExtra("videos", videos);
                    i.putExtra("position", position);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press only starts selection; while selection is on, taps do the toggling.
                // Returning true consumes the press, so no click follows.
                if (!inSelectionMode) {
                    inSelectionMode = true;
                    toggleSelection(position);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_contextual_action_bar_trash, menu);
        // Hides the item at index 1 of the inflated trash menu; onOptionsItemSelected opens the
        // trash screen from the trash item.
        menu.getItem(1).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable((Drawable) null);
        }

        videos = null;
        if (adapter != null) adapter.clear();
        gridView.setOnItemClickListener(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        if (i == android.R.id.home) {
            // Up goes through onBackPressed, so pending permanent deletions run here as well.
            onBackPressed();
            return true;
        } else if (i == R.id.menu_item_trash_image) {
            startActivity(new Intent(this, VideoTrashActivity.class));
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onStart() {
        super.onStart();
        // 1001: permission granted, 2001: loading started, 2002: loading finished, 2005: nothing to show
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2001:
                        progressBar.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;
                    case 2002:
                        // The first finished load builds the adapter around the videos list
                        // itself; later loads only redraw, because the list was refilled in place.
                        if (adapter == null) {
                            adapter = new VideoSelectAdapter(getApplicationContext(), videos);
                            gridView.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            updateGridColumns(getResources().getConfiguration().orientation);
                        } else {
                            adapter.notifyDataSetChanged();
                            if (actionMode != null) {
                                // arg1 is the number of previously selected videos that the load
                                // found again, so the bar's count drops for items that vanished.
                                selectedCount = msg.arg1;
                                actionMode.setTitle(selectedCount + " " + getString(R.string.selected));
                            }
                        }
                        refreshLayout.finishRefreshing();
                        if (videos != null) {
                            getSupportActionBar().setTitle("Videos" + " (" + videos.size() + ")");
                        }
                        break;
                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.VISIBLE);
                        break;
                    case 1001:
                        reloadVideos();
                        break;
                    default:
                        super.handleMessage(msg);
                }

            }
        };
        // The observer's callbacks run on the handler's thread, which is the main one, so
        // reloadVideos is called there, as VideoLoadTask needs for its snapshot.
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                reloadVideos();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
        // The base class handles permission; when permission is granted, onPermissionGranted posts
        // 1001, which starts a load.
        requestPermissionIfNeeded();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interrupts and waits for any running load first; once the handler is dropped below,
        // sendMessage ignores anything sent.
        stopLoadThread();
        getContentResolver().unregisterContentObserver(mediaObserver);
        mediaObserver = null;
        if (handler != null) {
            // Removes queued messages so none of them touches the views after the screen stops.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void sendMessage(int what, int arg1) {

        // Messages sent between onStop and the next onStart are dropped without notice.
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.sendToTarget();
    }

    private void runInBackground(final Runnable r) {
        // The previous loader is interrupted and joined before the new one starts; an interrupted
        // loader returns without posting a result.
        stopLoadThread();
        loadThread = new Thread(r);
        loadThread.start();
    }

    private void shareVideos(ArrayList<Uri> selectedVideos) {

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sharingIntent.setType("text/plain");
        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedVideos);
        sharingIntent.setType("video/*");
        startActivity(Intent.createChooser(sharingIntent, "Share Video Using"));
    }

    private void showUndoSnackbar(View view) {
        // The bar stays for 10000 ms, ten seconds, which is the undo window.
        Snackbar snackbar = Snackbar.make(view, "Do yo want to undo this action?", 10000)
                .setAction("Yes", new VideoSelectActivity.UndoClickListener());
        snackbar.show();

        snackbar.addCallback(new Snackbar.Callback() {

            @Override
            public void onShown(Snackbar snackbar) {
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Event 2 is the support library's timeout dismissal, so files are deleted only
                // when the window runs out; tapping Yes dismisses with another event and restores
                // the items instead.
                if (event == 2) {
                    deletePendingFiles();
                }
            }
        });
    }

    private void toggleSelection(int position) {

        // The first toggle opens the selection bar; later toggles reuse it.
        if (actionMode == null) {
            actionMode = startActionMode(actionModeCallback);
        }
        toggleItemSelected(position);
        actionMode.setTitle(selectedCount + " " + getString(R.string.selected));
        // Deselecting the last item closes the bar and leaves selection mode, so the next tap
        // opens a video again.
        if (selectedCount == 0) {
            actionMode.finish();
            inSelectionMode = false;
        }
    }

    private void updateGridColumns(int orientation) {

        WindowManager mngr = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = mngr.getDefaultDisplay();
        display.getMetrics(metrics);
        // The item size is set only once the adapter exists; the 2002 handler calls this again
        // right after it creates the adapter. On a 1080-pixel-wide portrait screen items are 1080
        // / 3 = 360 pixels; at 1920 pixels in landscape they are 1920 / 5 = 384.
        if (adapter != null) {
            //number of pixels for width  / number of column = number of pixels for width and height of image
            int itemSize = orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 3 : metrics.widthPixels / 5;
            adapter.setItemSize(itemSize);
        }
        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }

    private void toggleItemSelected(int position) {

        // The limit applies only when adding. With selectedCount at the limit, tapping an
        // unselected item shows the toast and changes nothing, while tapping a selected one still
        // lowers the count.
        if (!videos.get(position).isSelected && selectedCount >= AppConstants.selectionLimit) {
            Toast.makeText(getApplicationContext(),
                    String.format(getString(R.string.limit_exceeded), AppConstants.selectionLimit), Toast.LENGTH_SHORT).show();
            return;
        }

        // The flag and the count change together, so selectedCount stays equal to the number of
        // flagged items.
        videos.get(position).isSelected = !videos.get(position).isSelected;
        if (videos.get(position).isSelected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPermissionGranted() {
        // Loading goes through the handler, so a grant that arrives while the screen is stopped is
        // dropped.
        sendMessageWhat(1001);
    }

    @Override
    protected void onPermissionDenied() {
        progressBar.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.INVISIBLE);
    }

    private void sendMessageWhat(int what) {
        sendMessage(what, 0);
    }

    /**
     * Builds a file URI from each selected item's path and opens the share chooser; with nothing
     * selected it does nothing.
     */
    void checkStoragePermission() {

        ArrayList<VideoItem> selectedVideos = getSelectedVideos();
        if (selectedVideos.size() > 0) {
            ArrayList<Uri> files = new ArrayList<>();
            for (VideoItem video : selectedVideos) {
                files.add(Uri.fromFile(new File(video.path)));
            }
            shareVideos(files);
        }
    }

    void showPermissionRationale() {

        // Creates the trash folder if needed and, once it exists, an empty .nomedia file in it.
        // That file tells the media scanner to skip the folder, which keeps trashed videos out of
        // the MediaStore query.
        File dir = new File(AppConstants.trashPath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.d("App", "failed to create directory");
            }
        }
        if (dir.exists()) {
            File file = new File(dir.getAbsolutePath() + "/" + ".nomedia");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Used when the selection bar closes with items still selected: clears every flag, zeroes the
     * count and redraws.
     */
    private void showSettingsRationale() {

        int l = videos.size();
        for (int i = 0; i < l; i++) {
            videos.get(i).isSelected = false;
        }
        selectedCount = 0;
        adapter.notifyDataSetChanged();
    }

    private ArrayList<VideoItem> getSelectedVideos() {
        ArrayList<VideoItem> selectedVideos = new ArrayList<>();
        int l = videos.size();
        for (int i = 0; i < l; i++) {
            if (videos.get(i).isSelected) {
                selectedVideos.add(videos.get(i));
            }
        }
        return selectedVideos;
    }

    /**
     * Moves every flagged item from videos into trashedVideos, adding to anything already there;
     * the adapter is redrawn only if something was removed.
     */
    private void moveSelectedToTrash() {
        int l = videos.size();
        List<VideoItem> removedVideos = new ArrayList<>();
        for (int i = 0; i < l; i++) {
            if (videos.get(i).isSelected) {
                trashedVideos.add(videos.get(i));
                removedVideos.add(videos.get(i));
            }
        }
        if (removedVideos.size() != 0) {
            // removeAll runs after the loop because removing inside the indexed loop would shift
            // the indices it walks.
            videos.removeAll(removedVideos);
            adapter.notifyDataSetChanged();
        }
    }

    private void returnSelectedVideos() {
        Intent data = new Intent();
        // The chosen items go back to the caller under the "images" key with RESULT_OK, and then
        // the screen closes.
        data.putParcelableArrayListExtra("images", getSelectedVideos());
        setResult(RESULT_OK, data);
        finish();
    }

    private void reloadVideos() {

        runInBackground(new VideoSelectActivity.VideoLoadTask());
    }

    private void stopLoadThread() {

        // A finished or never-started loader needs nothing. A running one is interrupted and then
        // joined, which blocks the caller until the loader returns. The loader checks the flag
        // only between cursor rows, so the wait can include the whole query.
        if (loadThread != null) {
            if (!loadThread.isAlive()) {
                return;
            }
            loadThread.interrupt();
            try {
                loadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void deletePendingFiles() {

        // Deletes only after a permanent delete and only while undo has not been taken. The list
        // is replaced and the flag cleared, so a second call, such as a back press after the
        // timeout, deletes nothing.
        if (pendingUndo && trashedVideos.size() > 0) {
            for (VideoItem video : trashedVideos) {
                File file = new File(video.path);
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
            trashedVideos = new ArrayList<>();
            pendingUndo = false;
        }
    }

    private void saveToTrash() {
        // Each file moves into the trash folder under a name prefixed with System.nanoTime(), for
        // example 123456789_clip.mp4, so two videos with the same file name do not collide.
        List<TrashEntry> trashedRows = new ArrayList<>();
        boolean copied = false;
        for (VideoItem video : trashedVideos) {
            File image = new File(video.path);
            String trashName = System.nanoTime() + "_" + image.getName();
            copied = FileTrashHelpers.FileMover.moveFile(VideoSelectActivity.this, image,
                    new File(AppConstants.trashPath + "/" + trashName));
            // The loop stops at the first failed move. Rows are written for the videos already
            // moved; the failed one and the rest stay where they are.
            if (!copied) break;
            // The row is built from the display name, the file name inside the trash folder and
            // the original path.
            trashedRows.add(new TrashEntry(video.name, trashName, video.path));
        }

        // copied holds the last move's result, so one failure makes the message "Unable to trash";
        // with an empty trashedVideos it stays false.
        String status = copied ? "Saved to trash" : "Unable to trash";
        AppDatabase.getInstance(VideoSelectActivity.this).trashDao().insertAll(trashedRows);

        // Moved or not, the items leave trashedVideos; they are already out of the grid and return
        // only with a later load.
        trashedVideos.clear();

        Toast.makeText(VideoSelectActivity.this, status, Toast.LENGTH_SHORT).show();
    }

    class UndoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Works only while the permanent delete is still pending. The removed items return,
            // unselected, at the top of the grid, and the view scrolls there; their original
            // positions are not restored.
            if (pendingUndo && trashedVideos.size() > 0) {
                pendingUndo = false;
                for (VideoItem video : trashedVideos) {
                    video.isSelected = false;
                }
                videos.addAll(0, trashedVideos);
                adapter.notifyDataSetChanged();

                gridView.smoothScrollToPosition(0);

                trashedVideos = new ArrayList<>();
            }

        }
    }

    private class VideoLoadTask implements Runnable {

        // The grid's list as it stands when the load is started on the main thread, the only
        // thread that changes it.
        private final ArrayList<VideoItem> shown = videos == null ? null : new ArrayList<>(videos);

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Only the first load hides the grid behind the progress bar; later reloads update it
            // in place.
            if (adapter == null) {
                sendMessageWhat(2001);
            }

            HashSet<Long> selectedVideos = new HashSet<>();
            int total = 0;


            // Remembers the ids of selected items whose files still exist, so the selection
            // survives the reload.
            if (shown != null) {
                int l = shown.size();
                for (int i = 0; i < l; i++) {
                    VideoItem vd = shown.get(i);

                    if (new File(vd.path).exists()) {
                        if (vd.isSelected) {
                            selectedVideos.add(vd.id);
                        }
                    }
                }
            }

            // Rows come newest first by DATE_TAKEN; files missing from disk are skipped below even
            // if MediaStore still lists them.
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    videoProjection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            ArrayList<VideoItem> temp = new ArrayList<>(cursor.getCount());

            try {
                // If the cursor is empty, moveToFirst fails and the first read throws; the catch
                // below logs it, so temp stays empty and the grid is cleared.
                cursor.moveToFirst();
                do {
                    // A newer load or onStop interrupts this one, which then ends at once and
                    // leaves the list to the newer load.
                    if (Thread.interrupted()) return;
                    long id = cursor.getLong(cursor.getColumnIndex(videoProjection[0]));
                    String name = cursor.getString(cursor.getColumnIndex(videoProjection[1]));
                    String path = cursor.getString(cursor.getColumnIndex(videoProjection[2]));
                    boolean selected = selectedVideos.contains(id);
                    if (selected) {
                        // total counts the selected ids met in the cursor, before the file check,
                        // and becomes arg1 of 2002.
                        total++;
                    }
                    if (new File(path).exists()) {
                        temp.add(new VideoItem(id, name, path, selected));
                    }
                } while (cursor.moveToNext());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }

            // This is posted before 2002 is sent, and both go to the main thread's queue in that
            // order, so the list is refilled before the handler builds or redraws the adapter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videos == null) {
                        videos = new ArrayList<>();
                    }
                    // The list is refilled in place rather than replaced, so every holder of this
                    // list sees the new rows. The main thread does it, as the grid reads it there.
                    videos.clear();
                    videos.addAll(temp);
                }
            });
            // If onStop has dropped the handler, this is ignored, but the refill above still runs.
            sendMessage(2002, total);
        }
    }

}
