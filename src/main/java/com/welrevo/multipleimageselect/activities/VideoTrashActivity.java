/*
 * Shows the videos in the app's trash folder as a selectable grid and lets the user share them,
 * delete them for good after an undo window, restore them or pack them into a zip. A background
 * worker lists the folder and reports back through a main-thread Handler that onStart creates and
 * onStop discards, using the message codes 1001, 2001, 2002 and 2005. Long-pressing a cell enters
 * selection mode and starts a contextual action mode whose menu runs the operations on the items
 * whose isSelected flag is set, with selectedCount tracking how many are set. Restore and zip run
 * on their own threads behind a progress dialog and report back with dialogs, toasts and
 * snackbars.
 */
package com.welrevo.multipleimageselect.activities;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.helpers.FileTrashHelpers;
import com.welrevo.multipleimageselect.helpers.SweetAlert.SweetAlertDialog;
import com.welrevo.multipleimageselect.models.VideoItem;
import com.welrevo.multipleimageselect.sqliteroom.AppDatabase;
import com.welrevo.multipleimageselect.sqliteroom.model.TrashEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VideoTrashActivity extends PermissionActivity {
    private TextView errorView;
    private ProgressBar progressBar;
    private GridView gridView;
    private AdView adView;
    private RelativeLayout rootLayout;
    private ArrayList<VideoItem> videoList;
    private VideoSelectAdapter gridAdapter;
    private ActionBar actionBar;
    /**
     * Main-thread handler created in onStart and nulled in onStop. While it is null, sendMessage
     * drops messages and restoreVideos falls back to a handler on the main looper.
     */
    private Handler handler;
    /**
     * The single loader thread. startWorker stops any running one first, so at most one
     * LoadVideosTask runs at a time.
     */
    private Thread workerThread;
    private ActionMode actionMode;
    /**
     * Number of items in videoList whose isSelected is true. toggleItem keeps it in step,
     * showPermissionRationale resets it, and a 2002 message overwrites it while an action mode is
     * open.
     */
    private int selectedCount;
    /**
     * True from the first long press until the selection is emptied or the action mode ends with
     * items selected. While it is true, plain taps toggle items instead of doing nothing.
     */
    private boolean selectionMode = false;
    /**
     * Items taken out of the grid by a delete, kept until the undo snackbar either puts them back
     * or times out and deletes their files. Successive deletes add to the same list until one of
     * those happens.
     */
    private List<VideoItem> trashedItems = new ArrayList<VideoItem>();
    /**
     * Set by every delete and cleared by undo. deleteTrashedFiles removes files only while it is
     * true, so an undo that already ran stops a later timeout or back press from deleting.
     */
    private boolean undoPending = false;



    /**
     * Lists the trash folder off the main thread, then posts the refill of videoList and 2002 so
     * the main thread refills it and builds or refreshes the adapter.
     */
    private class LoadVideosTask implements Runnable {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // The first load shows the progress bar and hides the grid with 2001; later reloads
            // leave the existing grid visible.
            if (gridAdapter == null) {
                sendWhat(2001);
            }

            if (videoList == null) {
                videoList = new ArrayList<>();
            }

            // The grid is not refilled if this path is not a directory, but 2002 is still sent so
            // the grid or adapter is set up either way.
            File videoFile = new File(AppConstants.trashPath + "/");
            if (videoFile.isDirectory()) {
                File[] listFile = videoFile.listFiles();
                // Sized to the full listing, since at most one entry (.nomedia) is skipped.
                ArrayList<VideoItem> tempList = new ArrayList<>(listFile.length);
                for (int i = 0; i < listFile.length; i++) {
                    if (!listFile[i].getName().equals(".nomedia")) {
                        // The id is the index in the raw listing, so skipped entries leave gaps:
                        // for files [a, .nomedia, b] the items get ids 0 and 2.
                        tempList.add(new VideoItem(i, listFile[i].getName(), listFile[i].getAbsolutePath(), false));
                    }
                }
                // New entries are collected first, so videoList is cleared only once the
                // replacement list is complete, and on the main thread that the grid reads it on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoList == null) return;
                        videoList.clear();
                        videoList.addAll(tempList);
                    }
                });
            }
            // runOnUiThread from this thread and sendMessage both queue work on the main looper,
            // so the refill above runs before 2002 is handled. arg1 0 becomes selectedCount when
            // an action mode is open.
            sendMessage(2002, 0);
        }
    }

    private void sendWhat(int what) {
        sendMessage(what, 0);
    }

    /**
     * Posts a message with the given code and argument to the main-thread handler. It does nothing
     * once onStop has cleared the handler.
     */
    private void sendMessage(int what, int arg1) {
        if (handler == null) return;
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.sendToTarget();
    }

    private void loadVideos() {
        startWorker(new LoadVideosTask());
    }

    /**
     * Stops and joins any previous worker before starting the new one on a fresh thread.
     */
    private void startWorker(Runnable workerTask) {
        stopWorker();
        workerThread = new Thread(workerTask);
        workerThread.start();
    }

    /**
     * Interrupts the live worker and blocks the caller until it ends. LoadVideosTask does not
     * check the interrupt flag, so the join waits for the folder listing to finish.
     */
    private void stopWorker() {
        if (workerThread == null || !workerThread.isAlive()) return;
        workerThread.interrupt();
        try {
            workerThread.join();
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Message 1001 makes the handler call loadVideos, so loading starts on the main thread only
     * after permission is granted and the handler exists.
     */
    @Override
    protected void onPermissionGranted() {
        sendWhat(1001);
    }

    /**
     * With no storage access, both the spinner and the grid stay hidden.
     */
    @Override
    protected void onPermissionDenied() {
        progressBar.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.INVISIBLE);
    }


    /**
     * Shares the currently selected videos as file URIs in one multi-item send intent; it does
     * nothing when no item is selected.
     */
    void checkStoragePermission() {
        ArrayList<VideoItem> selectedVideoList = showSettingsRationale();
        if (selectedVideoList.size() > 0) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (VideoItem selectedVideo : selectedVideoList) {
                uris.add(Uri.fromFile(new File(selectedVideo.path)));
            }
            shareVideos(uris);
        }
    }

    /**
     * Drives the contextual bar shown during selection. onCreateActionMode stores the mode in the
     * actionMode field and resets the count, and onDestroyActionMode clears the field again.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater menuInflater = actionMode.getMenuInflater();
            menuInflater.inflate(R.menu.menu_contextual_action_bar, menu);
            // Items are hidden or shown by position, so this depends on the item order in
            // menu_contextual_action_bar.
            menu.getItem(3).setVisible(false);
            menu.getItem(4).setVisible(true);
            VideoTrashActivity.this.actionMode = actionMode;
            selectedCount = 0;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework the menu was not changed, so the items fixed in
            // onCreateActionMode stay as they are.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.menu_item_add_image) {
                return true;
            } else if (id == R.id.menu_item_share_image) {
                checkStoragePermission();
                return true;
            } else if (id == R.id.menu_item_delete_image) {
                // Removes the selected items from the grid first. Finishing the mode afterwards
                // still sees selectedCount above zero, so onDestroyActionMode clears the flags of
                // the items left in the grid. The removed items keep their flag until an undo
                // resets it.
                retryPermissionCheck();
                VideoTrashActivity.this.actionMode.finish();
                return true;
            } else if (id == R.id.menu_item_restore_image) {
                // The selection is captured now, before finishing the mode clears the isSelected
                // flags, so the confirm path restores exactly what was selected when the menu item
                // was tapped.
                final ArrayList<VideoItem> selectionResult = showSettingsRationale();
                SweetAlertDialog selectedDialog = new SweetAlertDialog(VideoTrashActivity.this, 6);
                selectedDialog.setTitleText("Are you sure?")
                        .setContentText(selectionResult.size() + " items selected. Do you want to restore?")
                        .setCancelText("No")
                        .setConfirmText("Yes")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                VideoTrashActivity.this.actionMode.finish();
                                sweetAlertDialog.cancel();
                                SweetAlertDialog cancelDialog = new SweetAlertDialog(VideoTrashActivity.this, 1);
                                cancelDialog.setTitleText("Cancelled!").setContentText("Restore operation cancelled!").show();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The restore starts only after the dismiss animation ends, so the
                                // confirmation dialog is gone before the progress dialog appears.
                                sweetAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        restoreSelected(selectionResult);
                                    }
                                });
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
                return false;
            } else if (id == R.id.menu_item_zip_image) {
                // Same confirm flow as restore, but the confirmed selection goes to zipVideos.
                final ArrayList<VideoItem> selectionResult = showSettingsRationale();
                SweetAlertDialog selectedDialog = new SweetAlertDialog(VideoTrashActivity.this, 6);
                selectedDialog.setTitleText("Are you sure?")
                        .setContentText(selectionResult.size() + " items selected. Do you want to create zip?")
                        .setCancelText("No")
                        .setConfirmText("Yes")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                VideoTrashActivity.this.actionMode.finish();
                                sweetAlertDialog.cancel();
                                SweetAlertDialog cancelDialog = new SweetAlertDialog(VideoTrashActivity.this, 1);
                                cancelDialog.setTitleText("Cancelled!").setContentText("Zip creation cancelled!").show();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        zipVideos(selectionResult);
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

        // When the mode ends with items still selected, every flag is cleared and selection mode
        // is left. When it ends with zero selected, selectItem has already reset selectionMode
        // itself.
        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            if (selectedCount > 0) {
                selectionMode = false;
                showPermissionRationale();
            }
            VideoTrashActivity.this.actionMode = null;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_action_bar_trash_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a chooser for an ACTION_SEND_MULTIPLE intent carrying the URIs as EXTRA_STREAM.
     */
    private void shareVideos(ArrayList<Uri> uris) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        share.setType("text/plain");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        share.setType("video/*");
        startActivity(Intent.createChooser(share, "Share Video Using"));
    }

    /**
     * Sets up the fullscreen layout, toolbar, banner ad and grid listeners. Loading the videos is
     * left to onStart and the permission flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_video_trash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_video_select);
        setRootView(rootLayout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        MobileAds.initialize(this, getString(R.string.ca_app_pub_id));
        adView = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();

        adView.loadAd(request);
        // The banner is shown and faded in only once an ad loads, and is removed from the layout
        // when loading fails or the ad closes.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                adView.animate().alpha(1.0f);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.animate().alpha(0f);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
                adView.animate().alpha(0f);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void d() {
            }


        });
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.trash);
        }
        if (getIntent() == null) {
            finish();
        }
        errorView = (TextView) findViewById(R.id.text_view_error);
        errorView.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_video_select);
        gridView = (GridView) findViewById(R.id.grid_view_video_select);
        // A plain tap does nothing until a long press has turned selection mode on.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectionMode) selectItem(position);
            }
        });
        // The first long press enters selection mode and selects that cell; later long presses are
        // consumed without toggling. Returning true stops the same press from also firing a click.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!selectionMode) {
                    selectionMode = true;
                    selectItem(position);
                }
                return true;
            }
        });
    }


    // Three columns in portrait, five otherwise.
    private void updateGridColumns(int orientation) {
        WindowManager windowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        int itemWidth;
        // For example, a 1080-pixel-wide screen gives 360-pixel cells in portrait, and a
        // 1920-pixel-wide landscape screen gives 384-pixel cells. Cell size is set only once the
        // adapter exists, but the column count is always applied.
        if (gridAdapter != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                itemWidth = displaymetrics.widthPixels / 3;
            } else {
                itemWidth = displaymetrics.widthPixels / 5;
            }
            gridAdapter.setItemSize(itemWidth);
        }
        int columnNumber = orientation == Configuration.ORIENTATION_PORTRAIT
                ? 3 : 5;
        gridView.setNumColumns(columnNumber);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridColumns(newConfig.orientation);
    }

    /**
     * Opens the action mode on the first selection, toggles the cell and shows the count in the
     * title. Deselecting the last item closes the mode and leaves selection mode.
     */
    private void selectItem(int position) {
        if (actionMode == null) actionMode = startActionMode(actionModeCallback);
        toggleItem(position);
        actionMode.setTitle(selectedCount + " " + getString(R.string.selected));
        if (selectedCount == 0) {
            actionMode.finish();
            selectionMode = false;
        }
    }

    /**
     * Flips one item's flag and adjusts selectedCount by one. Only adding is limited: with the
     * limit at 10 and 10 selected, tapping an unselected item shows a toast and changes nothing,
     * while tapping a selected one drops the count to 9.
     */
    private void toggleItem(int position) {
        if (!videoList.get(position).isSelected && selectedCount >= AppConstants.selectionLimit) {
            Toast.makeText(getApplicationContext(),
                    String.format(getString(R.string.limit_exceeded),
                            AppConstants.selectionLimit),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        videoList.get(position).isSelected = !videoList.get(position).isSelected;
        selectedCount = videoList.get(position).isSelected ? selectedCount + 1 : selectedCount - 1;
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every item's flag and the count, then redraws the grid.
     */
    private void showPermissionRationale() {
        int size = videoList.size();
        for (int i = 0; i < size; i++) {
            videoList.get(i).isSelected = false;
        }
        selectedCount = 0;
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list of the selected items in grid order; it is empty when nothing is
     * selected. The items are the same objects as those held in videoList.
     */
    private ArrayList<VideoItem> showSettingsRationale() {
        ArrayList<VideoItem> selectionList = new ArrayList<>();
        int size = videoList.size();
        for (int i = 0; i < size; i++) {
            if (videoList.get(i).isSelected) {
                selectionList.add(videoList.get(i));
            }
        }
        return selectionList;
    }


    private void retryPermissionCheck() {
        // Set even when nothing is selected; with an empty selection, no snackbar is shown and no
        // files change.
        undoPending = true;
        List<VideoItem> selectionList = new ArrayList<>();
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).isSelected) {
                trashedItems.add(videoList.get(i));
                selectionList.add(videoList.get(i));
            }
        }
        if (selectionList.size() != 0) {
            // Only the grid entries are removed here; the files stay on disk until the snackbar
            // times out or the user goes back.
            videoList.removeAll(selectionList);
            gridAdapter.notifyDataSetChanged();
            showUndoSnackbar(rootLayout);
        }
    }

    /**
     * Undo action of the snackbar. It works only once per pending delete, because it clears
     * undoPending.
     */
    class UndoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (undoPending && trashedItems.size() > 0) {
                undoPending = false;
                for (VideoItem s : trashedItems) {
                    s.isSelected = false;
                }
                // Restored items go back at the top of the grid, not at their old positions, with
                // their flags cleared so the count stays correct.
                videoList.addAll(0, trashedItems);
                gridAdapter.notifyDataSetChanged();
                trashedItems = new ArrayList<>();
            }

        }
    }

    private void showUndoSnackbar(View view) {
        // The duration is given in milliseconds, so the undo offer lasts ten seconds before the
        // timeout triggers deletion.
        final Snackbar snackbar = Snackbar.make(view, "Do yo want to undo this action?", 10000)
                .setAction("Yes", new VideoTrashActivity.UndoClickListener());
        snackbar.show();
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Files are only deleted for good once the undo offer has timed out.
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                    deleteTrashedFiles();
                }
            }
        });
    }

    /**
     * Deletes the files of every item awaiting undo, then empties the list so a second call does
     * nothing. The result of each delete is not checked.
     */
    private void deleteTrashedFiles() {
        if (undoPending && trashedItems.size() > 0) {
            for (VideoItem s : trashedItems) {
                new File(s.path).delete();
            }
            trashedItems = new ArrayList<>();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
        // Leaving the screen ends the undo window, so pending deletions are committed here.
        deleteTrashedFiles();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * The handler is recreated on each start, so messages from an earlier visible period, removed
     * in onStop, never reach it.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onStart() {
        super.onStart();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        loadVideos();
                        break;
                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.VISIBLE);
                        break;
                    case 2001:
                        progressBar.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;
                    // The first 2002 builds the adapter over the shared videoList and shows the
                    // grid. Later ones only redraw, and while an action mode is open they also
                    // reset the count to arg1.
                    case 2002:
                        if (gridAdapter == null) {
                            gridAdapter = new VideoSelectAdapter(getApplicationContext(), videoList);
                            gridView.setAdapter(gridAdapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            updateGridColumns(getResources().getConfiguration().orientation);
                        } else {
                            gridAdapter.notifyDataSetChanged();
                            if (actionMode != null) {
                                selectedCount = msg.arg1;
                                actionMode.setTitle(selectedCount + " " + getString(R.string.selected));
                            }
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
        // Permission handling is asked for only after the handler exists, so the 1001 sent from
        // onPermissionGranted is not dropped.
        requestPermissionIfNeeded();
    }

    /**
     * Closes the action mode, then builds the archive on a new thread behind a non-cancelable
     * progress dialog whose maximum is the number of selected videos.
     */
    public void zipVideos(final ArrayList<VideoItem> selectedVideoList) {
        actionMode.finish();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("In progress...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        // With zero selected videos the maximum is 0, and the thread still writes an empty
        // archive.
        progressDialog.setMax(selectedVideoList.size());
        progressDialog.show();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(VideoTrashActivity.this, 2);
                sweetAlertDialog.setTitleText("Created!")
                        .setContentText("Your zip created and saved in MyGalleryApp folder!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                showZipSnackbar(rootLayout);
                            }
                        })
                        .show();
            }
        });
        // The dismiss listener shows the "Created!" dialog when this thread finishes, unless
        // createZip failed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!createZip(selectedVideoList, progressDialog)) progressDialog.setOnDismissListener(null);
                progressDialog.dismiss();
            }
        }).start();
    }

    /**
     * Offers an Open action for ten seconds that opens the system downloads screen.
     */
    private void showZipSnackbar(View view) {
        final Snackbar snackbar = Snackbar.make(view, "Zip created.", 10000)
                .setAction("Open", new OpenDownloadsListener());
        snackbar.show();
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {

            }
        });
    }

    /**
     * Opens the list of downloads through the DownloadManager view intent.
     */
    class OpenDownloadsListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
        }
    }

    /**
     * Closes the action mode, then moves the chosen videos out of the trash on a new thread behind
     * a progress dialog. The Restored dialog appears when the dialog is dismissed, regardless of
     * how many moves succeeded.
     */
    public void restoreSelected(final ArrayList<VideoItem> restoredVideoList) {
        actionMode.finish();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("In progress...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setMax(restoredVideoList.size());
        progressDialog.show();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(VideoTrashActivity.this, 2);
                sweetAlertDialog.setTitleText("Restored!")
                        .setContentText("Your video restored!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
        // restoreVideos posts its grid update through a handler, so this thread only does file
        // moves and dismisses the dialog at the end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                restoreVideos(restoredVideoList, progressDialog);
                progressDialog.dismiss();
            }
        }).start();
    }

    /**
     * Writes the given videos into one zip file in the zip folder and returns true on success. Any
     * IOException stops the whole archive and returns false.
     */
    private boolean createZip(ArrayList<VideoItem> selectedVideoList, ProgressDialog progressDialog) {
        File file = new File(AppConstants.zipFolder);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The file name is fixed, so each new archive replaces the previous one at the same path.
        String outputZipFilePath = AppConstants.zipFolder + "/archive.zip";

        try {
            byte[] buffer = new byte[1024];
            FileOutputStream out;
            out = new FileOutputStream(outputZipFilePath);
            ZipOutputStream zos = new ZipOutputStream(out);
            File inputFile;
            for (int i = 0; i < selectedVideoList.size(); i++) {
                inputFile = new File(selectedVideoList.get(i).path);
                FileInputStream in = new FileInputStream(inputFile);
                // Each entry takes only the file's own name, so the archive has no folders inside
                // it.
                zos.putNextEntry(new ZipEntry(inputFile.getName()));
                int length;
                // read returns -1 at end of file, which ends the copy; each pass writes only the
                // bytes actually read.
                while ((length = in.read(buffer)) > 0) {
                    zos.write(buffer, 0, length);
                }
                zos.closeEntry();
                in.close();
                progressDialog.setProgress(i);
            }
            zos.close();
            return true;

        } catch (IOException e) {
            // Failures are printed and reported to the caller, which then shows no success.
            System.out.println("Error creating zip file: " + e);
            return false;
        }
    }

    // Moves each video back to its recorded original path, or to the default restore folder.
    private void restoreVideos(ArrayList<VideoItem> restoredVideoList, ProgressDialog progressDialog) {
        File file = new File(AppConstants.restoreFolder);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Starts at 1 so the progress bar shows the number of files handled: three videos give 1,
        // 2 and 3, reaching the maximum.
        int i = 1;
        final ArrayList<VideoItem> restored = new ArrayList<>();
        for (VideoItem videoItem : restoredVideoList) {
            AppDatabase appDatabase = AppDatabase.getInstance(VideoTrashActivity.this);
            // Looks up the trash record by the file's name in the trash folder. Without a record,
            // the file goes to the restore folder under the same name.
            TrashEntry trashEntry = appDatabase.trashDao().findByTempFileName(videoItem.name);
            if (trashEntry != null) {
                if (FileTrashHelpers.FileMover.moveFile(VideoTrashActivity.this, new File(videoItem.path), new File(trashEntry.getPath())))
                    restored.add(videoItem);
            } else {
                if (FileTrashHelpers.FileMover.moveFile(VideoTrashActivity.this, new File(videoItem.path), new File(file, videoItem.name)))
                    restored.add(videoItem);
            }
            progressDialog.setProgress(i++);
        }

        // Grid changes must happen on the main thread. The fallback handler on the main looper
        // covers the case where onStop has already nulled the field.
        Handler target = handler;
        if (target == null) target = new Handler(getMainLooper());
        target.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoList == null) return;
                videoList.removeAll(restored);
                gridAdapter.notifyDataSetChanged();
                Toast.makeText(VideoTrashActivity.this, restored.size() + " video restored.", Toast.LENGTH_SHORT).show();
            }
        }, 100);
    }


    /**
     * Setting videoList to null makes any refill or restore update still queued return early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (actionBar != null) actionBar.setBackgroundDrawable((Drawable) null);
        videoList = null;
        if (gridAdapter != null) gridAdapter.clear();
        gridView.setOnItemClickListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopWorker();
        if (handler != null) {
            // Drops pending messages and posted runnables, including a delayed restore update.
            // Nulling the field makes later sendMessage calls do nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}
