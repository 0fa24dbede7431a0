/*
 * Shows the image files of one folder in a grid, and lets the user act on several of them at once;
 * the boolean extra isTrashScreen picks the trash folder or the edited-photos folder. Loading runs
 * through the main-thread handler: a granted permission or a media-store change starts
 * LoadImagesTask on a worker thread, which lists the folder and posts the list back so the handler
 * refills items and creates or refreshes the adapter. A long press opens an action mode whose menu
 * returns, shares, deletes, restores or zips the selected items. Deleting first only hides items
 * and keeps them in trashedItems for an undo snackbar; the files leave the disk when that snackbar
 * times out or on back. Restore and zip each run on their own thread behind a progress dialog. The
 * handler and the media observer live only from onStart to onStop.
 */
package com.welrevo.multipleimageselect.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.ActionMode;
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
import com.welrevo.multipleimageselect.adapter.ImageSelectAdapter;
import com.welrevo.multipleimageselect.models.ImageItem;
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.helpers.FileTrashHelpers.FileMover;
import com.welrevo.multipleimageselect.helpers.SweetAlert.SweetAlertDialog;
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

public class TrashActivity extends PermissionActivity {

    private ActionBar actionBar;
    private RelativeLayout layout;

    private GridView gridView;
    private TextView errorView;
    private ProgressBar progressBar;

    private Handler handler;
    private Thread worker;
    private ContentObserver mediaObserver;

    private ImageSelectAdapter adapter;
    private ArrayList<ImageItem> items;

    private ActionMode actionMode;
    /**
     * Count of items whose isSelected is true, moved by toggleItem, reset by clearSelection and
     * onCreateActionMode, and overwritten from arg1 of message 2002 while an action mode is open.
     */
    private int selectedCount;

    /**
     * True from the first long press until the selection empties or the action mode closes with
     * items still selected; while true, a plain tap toggles an item instead of doing nothing.
     */
    private boolean selectionMode = false;

    /**
     * Items hidden by delete and neither undone nor purged yet; their files are still on disk
     * until purgeTrashedFiles runs.
     */
    private List<ImageItem> trashedItems = new ArrayList<>();

    private final String[] projection = new String[]{MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA};

    private String album;
    private boolean isTrashScreen = false;

    /**
     * Set by deleteSelected and cleared by undo; purge and undo both act only while it is true.
     */
    private boolean deletePending = false;

    /**
     * Written by the zip thread and read by the progress dialog's dismiss listener on the main
     * thread, so volatile makes the result visible there.
     */
    private volatile boolean zipCreated;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zero for both resources turns off the enter animation.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_image_trash);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        layout = findViewById(R.id.layout_image_select);
        setRootView(layout);


        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        MobileAds.initialize(this, getString(R.string.ca_app_pub_id));

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The banner is shown only after an ad loads, and hidden again when the ad closes or fails
        // to load.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                adView.animate().alpha(0f);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                adView.animate().alpha(1f);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.animate().alpha(0f);
                adView.setVisibility(View.GONE);
            }


        });

        // Defaults to false when the extra is absent; the flag chooses the title here, the folder
        // in LoadImagesTask and the extra menu item in onCreateActionMode.
        if(getIntent().hasExtra("isTrashScreen")) {
            isTrashScreen = getIntent().getBooleanExtra("isTrashScreen", false);
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayShowHomeEnabled(true);

            if(isTrashScreen)
                actionBar.setTitle(R.string.trash);
            else
                actionBar.setTitle(R.string.edited_photos);
        }

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        album = intent.getStringExtra("album");

        errorView = findViewById(R.id.text_view_error);
        errorView.setVisibility(View.INVISIBLE);
        progressBar = findViewById(R.id.progress_bar_image_select);

        gridView = findViewById(R.id.grid_view_image_select);
        // Outside selection mode a tap does nothing.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (selectionMode) {
                    toggleSelection(position);
                }
            }
        });

        // A long press enters selection mode and selects the pressed item; returning true consumes
        // the press, so no tap click follows it.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (!selectionMode) {
                    selectionMode = true;
                    toggleSelection(position);
                }

                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contextual_action_bar_trash_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Releases the list, the adapter contents and the click listener when the activity goes
        // away.
        super.onDestroy();

        if (actionBar != null)
            actionBar.setBackgroundDrawable(null);

        items = null;
        if (adapter != null)
            adapter.clear();

        gridView.setOnItemClickListener(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, but the purge after it still runs, so a delete whose undo
        // snackbar has not timed out yet becomes final when the user leaves this way.
        super.onBackPressed();
        overridePendingTransition(0, 0);

        purgeTrashedFiles();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void onStart() {
        super.onStart();

        // Message codes: 2001 shows the spinner over a hidden grid, 2002 delivers a loaded list,
        // 1001 starts a load, 2005 swaps the spinner for the error text. The handler is built here
        // because onStop discards it, and it must exist before requestPermissionIfNeeded below,
        // since a grant posts 1001 through it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2001:
                        progressBar.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;
                    case 2002:
                        // A list in obj refills items here, on the main thread the adapter reads.
                        if (msg.obj != null) {
                            items.clear();
                            items.addAll((List<ImageItem>) msg.obj);
                        }
                        // The first delivery builds the adapter over items and reveals the grid;
                        // later ones only refresh what is shown.
                        if (adapter == null) {
                            adapter = new ImageSelectAdapter(getApplicationContext(), items);
                            gridView.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            updateColumns(getResources().getConfiguration().orientation);
                        } else {
                            adapter.notifyDataSetChanged();
                            if (actionMode != null) {
                                // arg1 replaces the count shown in the title; LoadImagesTask
                                // passes 0 there.
                                selectedCount = msg.arg1;
                                actionMode.setTitle(selectedCount + " " + getString(R.string.selected));
                            }
                        }
                        break;

                    case 1001:
                        loadImages();
                        break;

                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.VISIBLE);
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // Passing the handler makes onChange run on the main thread, so each media-store change
        // restarts the load from there.
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                loadImages();
            }
        };

        // With false, changes reported only for descendant URIs, such as a single image, do not
        // reach this observer.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);

        requestPermissionIfNeeded();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Waits for a running load to end before the handler is dropped.
        stopWorker();

        getContentResolver().unregisterContentObserver(mediaObserver);
        mediaObserver = null;

        // Removing queued messages and nulling the handler makes sendMessage drop anything a later
        // worker tries to post.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onPermissionGranted() {
        // Goes through the handler so the load starts from the main-thread queue.
        sendEmptyMessage(1001);
    }

    @Override
    protected void onPermissionDenied() {
        progressBar.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.INVISIBLE);
    }

    /**
     * One load at a time: the previous worker is stopped and joined before the new thread starts.
     */
    private void startWorker(Runnable runnable) {
        stopWorker();
        worker = new Thread(runnable);
        worker.start();
    }

    private void stopWorker() {
        if (worker == null || !worker.isAlive()) {
            return;
        }

        // join then blocks the calling thread until the running task returns.
        worker.interrupt();
        try {
            worker.join();
        } catch (InterruptedException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * The first call opens the action mode, and its onCreateActionMode resets selectedCount to 0
     * before this toggle counts, so the first long press leaves a count of 1 in the title. When
     * the count falls back to 0 the mode closes and selection mode ends.
     */
    private void toggleSelection(int position) {
        if (actionMode == null) {
            actionMode = startActionMode(actionModeCallback);
        }

        toggleItem(position);
        actionMode.setTitle(selectedCount + " " + getString(R.string.selected));

        if (selectedCount == 0) {
            actionMode.finish();
            selectionMode = false;
        }
    }

    private void toggleItem(int position) {

        // Deselecting is always allowed. Selecting stops at AppConstants.selectionLimit.
        if (!items.get(position).isSelected
                && selectedCount >= AppConstants.selectionLimit) {
            Toast.makeText(getApplicationContext(),
                    String.format(getString(R.string.limit_exceeded), AppConstants.selectionLimit),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The flag and the count move together: with 2 selected, tapping a selected item gives 1,
        // tapping an unselected one gives 3.
        items.get(position).isSelected = !items.get(position).isSelected;
        selectedCount = items.get(position).isSelected ? selectedCount + 1 : selectedCount - 1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs when the action mode closes with a non-zero count.
     */
    private void clearSelection() {
        for (int i = 0, len = items.size(); i < len; i++) {
            items.get(i).isSelected = false;
        }
        selectedCount = 0;
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds file URIs straight from each path; nothing happens when the selection is empty.
     */
    void shareSelectedImages() {
        ArrayList<ImageItem> images = getSelectedItems();

        if (images.size() > 0) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (ImageItem item : images) {
                File file = new File(item.path);
                uris.add(Uri.fromFile(file));
            }
            shareImages(uris);
        }
    }

    private ArrayList<ImageItem> getSelectedItems() {
        ArrayList<ImageItem> selected = new ArrayList<>();

        for (int i = 0, len = items.size(); i < len; i++) {
            if (items.get(i).isSelected) {
                selected.add(items.get(i));
            }
        }

        return selected;
    }

    /**
     * Hides the selected items from the grid and queues them in trashedItems without touching the
     * disk. A batch deleted while an earlier one is still queued is appended to it. The flag is
     * set even when nothing is selected, and in that case no snackbar appears.
     */
    private void deleteSelected() {

        deletePending = true;

        List<ImageItem> list = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected) {
                trashedItems.add(items.get(i));
                list.add(items.get(i));
            }
        }

        if (list.size() != 0) {
            items.removeAll(list);

            adapter.notifyDataSetChanged();

            showUndoSnackbar(layout);
        }
    }

    /**
     * Hands the selection back to the caller as a parcelable list under "images" and closes the
     * screen.
     */
    private void returnSelectedImages() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("images", getSelectedItems());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Callback for the contextual bar opened by toggleSelection.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            final int itemId = item.getItemId();
            if (itemId == R.id.menu_item_add_image) {

                returnSelectedImages();
                return true;

            } else if (itemId == R.id.menu_item_share_image) {

                shareSelectedImages();
                return true;

            } else if (itemId == R.id.menu_item_delete_image) {

                deleteSelected();
                // The deleted objects are gone from items, but selectedCount is still above 0, so
                // finishing the mode runs clearSelection over what is left and resets the count;
                // the trashed objects keep isSelected true until undo clears it.
                TrashActivity.this.actionMode.finish();
                return true;

            } else if(itemId == R.id.menu_item_restore_image) {
                // The selection is captured before any dialog opens, because the cancel path and
                // restoreSelected finish the action mode, which clears every flag.
                final ArrayList<ImageItem> selected = getSelectedItems();

                new SweetAlertDialog(TrashActivity.this, 6)
                        .setTitleText("Are you sure?")
                        .setContentText(selected.size() + " items selected. Do you want to restore?")
                        .setCancelText("No")
                        .setConfirmText("Yes")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog sDialog) {
                                TrashActivity.this.actionMode.finish();
                                sDialog.cancel();
                                new SweetAlertDialog(TrashActivity.this, 1)
                                        .setTitleText("Cancelled!")
                                        .setContentText("Restore operation cancelled!")
                                        .show();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog sDialog) {
                                // The restore waits for the dismiss animation, so its progress
                                // dialog opens only after this dialog has gone.
                                sDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        restoreSelected(selected);
                                    }
                                });
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }

            if(itemId == R.id.menu_item_zip_image) {
                // Captured early for the same reason as in the restore branch: finishing the
                // action mode clears the flags.
                final ArrayList<ImageItem> selected = getSelectedItems();

                new SweetAlertDialog(TrashActivity.this, 6)
                        .setTitleText("Are you sure?")
                        .setContentText(selected.size() + " items selected. Do you want to create zip?")
                        .setCancelText("No")
                        .setConfirmText("Yes")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog sDialog) {
                                TrashActivity.this.actionMode.finish();
                                sDialog.cancel();
                                new SweetAlertDialog(TrashActivity.this, 1)
                                        .setTitleText("Cancelled!")
                                        .setContentText("Zip creation cancelled!")
                                        .show();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog sDialog) {
                                sDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        zipSelected(selected);
                                    }
                                });
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();

                return true;

            }

            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

            actionMode.getMenuInflater().inflate(R.menu.menu_contextual_action_bar, menu);

            // On the trash screen the fifth item of the inflated menu is made visible; elsewhere
            // it keeps the visibility set in the menu resource.
            if(isTrashScreen)
                menu.getItem(4).setVisible(true);

            TrashActivity.this.actionMode = actionMode;
            selectedCount = 0;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // When toggleSelection itself emptied the selection the count is already 0 and this
            // clearing is skipped.
            if (selectedCount > 0) {
                selectionMode = false;
                clearSelection();
            }
            TrashActivity.this.actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }
    };

    private void loadImages() {
        startWorker(new LoadImagesTask());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateColumns(newConfig.orientation);
    }

    /**
     * In portrait on a 1080-pixel-wide screen the grid gets 3 columns of 360 pixels; in landscape
     * at 1920 pixels, 5 columns of 384. Before the adapter exists only the column count changes.
     */
    private void updateColumns(int orientation) {
        int columns = 5;
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        if (this.adapter != null) {

            int column = ((orientation == Configuration.ORIENTATION_PORTRAIT) ? (metrics.widthPixels / 3) : (metrics.widthPixels / 5));

            this.adapter.setItemSize(column);
        }
        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : columns);
    }

    /**
     * Runs on the worker thread and lists the files; message 2002 then refills items, the same
     * list the adapter reads, on the main thread.
     */
    private class LoadImagesTask implements Runnable {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // The spinner appears only for the first load; later reloads keep the current grid
            // visible until the new list arrives.
            if (adapter == null) {
                sendEmptyMessage(2001);
            }

            if (items == null) {
                items = new ArrayList<>();
            }

            File targetDirectory;

            if(isTrashScreen)
                targetDirectory = new File(AppConstants.trashPath + "/");
            else
                targetDirectory = new File(AppConstants.galleryDir + "/");

            List<ImageItem> itemList = null;
            // When the folder is missing, itemList stays null and message 2002 then leaves items
            // unchanged.
            if (targetDirectory.isDirectory()) {
                File[] files = targetDirectory.listFiles();
                itemList = new ArrayList<>(files.length);
                for(int i = 0; i < files.length; i++) {

                    // Skips the .nomedia marker; ids come from the position in the listing, so
                    // they can skip a number: for a.jpg, .nomedia, b.jpg the ids are 0 and 2.
                    if(!files[i].getName().equals(".nomedia")) {

                        itemList.add(new ImageItem(i, files[i].getName(), files[i].getAbsolutePath(), false));

                    }
                }



            }

            sendMessage(2002, 0, itemList);
        }

    }

    /**
     * Fills a pooled message; after onStop the handler is null and the call does nothing, so a
     * late worker cannot reach a stopped screen.
     */
    private void sendMessage(int what, int arg1, List<ImageItem> loaded) {
        if (handler == null) {
            return;
        }

        Message message = handler.obtainMessage();

        message.what = what;
        message.arg1 = arg1;
        message.obj = loaded;

        message.sendToTarget();
    }

    private void sendEmptyMessage(int what) {
        sendMessage(what, 0, null);
    }


    private void shareImages(ArrayList<Uri> uriArrayList) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("text/plain");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
        shareIntent.setType("image/*");

        startActivity(Intent.createChooser(shareIntent, "Share Image Using"));
    }

    /**
     * Writes every selected file into archive.zip in the zip folder, replacing any earlier archive
     * of that name; each entry is named by the file name alone and copied in 1024-byte chunks. Any
     * IOException along the way returns false, which the dismiss listener in zipSelected reports
     * as a failure. Runs on the thread started by zipSelected.
     */
    private boolean createZip(ArrayList<ImageItem> selectedImages, ProgressDialog progressDialog) {

        final String zipPath;

        File dir = new File(AppConstants.zipFolder);
        // if the directory does not exist, create it
        if (!dir.exists()) {

            dir.mkdirs();
        }

        zipPath = AppConstants.zipFolder + "/" + "archive.zip";

        try {
            int done = 0, BUFFER_SIZE = 1024;

            byte data[] = new byte[BUFFER_SIZE];
            FileOutputStream dest = new FileOutputStream(zipPath);
            ZipOutputStream out = new ZipOutputStream(dest);

            for (int i = 0; i < selectedImages.size(); i++) {

                File  file = new File(selectedImages.get(i).path);

                FileInputStream fi = new FileInputStream(file);

                ZipEntry entry = new ZipEntry(file.getName());
                out.putNextEntry(entry);
                int count;

                while ((count = fi.read(data)) > 0)
                {
                    out.write(data, 0, count);
                }

                out.closeEntry();
                fi.close();

                // Progress advances once per finished file.
                progressDialog.setProgress(done++);

            }

            out.close();
        }
        catch(IOException e) {
            System.out.println("Error creating zip file: " + e);
            return false;
        }
        return true;
    }


    private void showZipSnackbar(View view) {

        // Stays up for 10000 ms; its Open action shows the system downloads list.
        Snackbar snackbar = Snackbar.make(view, "Zip created.", 10000).setAction("Open", new OpenDownloadsListener());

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

    private void showUndoSnackbar(View view) {

        Snackbar snackbar = Snackbar.make(view, "Do yo want to undo this action?", 10000).setAction("Yes", new UndoListener());

        snackbar.show();

        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {

            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {

                // Only a timeout purges: tapping Yes dismisses with the action event, so items
                // brought back by undo keep their files.
                if(event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                    purgeTrashedFiles();
                }

            }
        });

    }

    /**
     * Deletes each queued file from disk, then starts a new empty queue. deletePending stays set,
     * so the next delete batch follows the same path.
     */
    private void purgeTrashedFiles() {

        if(deletePending && trashedItems.size() > 0) {

            for (ImageItem thisDoc : trashedItems) {

                new File(thisDoc.path).delete();

            }
            trashedItems = new ArrayList<>();

        }

    }

    /**
     * Puts the queued items back at the top of the grid with their flags cleared, not at their old
     * places: from a, b, c with b deleted the grid shows a, c, and after undo b, a, c.
     */
    class UndoListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Code to undo the user's last action

            if(deletePending && trashedItems.size() > 0) {

                deletePending = false;

                for (ImageItem item : trashedItems) {
                    item.isSelected = false;
                }

                items.addAll(0, trashedItems);

                adapter.notifyDataSetChanged();

                trashedItems = new ArrayList<>();

            }
        }
    }

    class OpenDownloadsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Opens the system list of downloads.
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            startActivity(intent);
        }
    }

    /**
     * Finishing the action mode first clears the flags, so the work uses the list captured before
     * the dialog. The progress maximum is the number of selected files.
     */
    public void zipSelected(final ArrayList<ImageItem> selected) {

        actionMode.finish();

        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("In progress...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgress(0);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMax(selected.size());
        mProgressDialog.show();

        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                // zipCreated is already assigned when dismiss is called, because the worker sets
                // it before dismissing.
                if (!zipCreated) {
                    new SweetAlertDialog(TrashActivity.this, 1)
                            .setTitleText("Failed!")
                            .setContentText("Zip creation failed!")
                            .show();
                    return;
                }

                new SweetAlertDialog(TrashActivity.this, 2)
                        .setTitleText("Created!")
                        .setContentText("Your zip created and saved in MyGalleryApp folder!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                showZipSnackbar(layout);
                            }
                        }).show();

            }
        });

        // The progress dialog is dismissed from this thread once createZip returns. Its dismiss
        // listener then shows the result dialog, or the failure dialog when createZip failed.
        new Thread(new Runnable() {

            @Override
            public void run() {

                zipCreated = createZip(selected, mProgressDialog);

                mProgressDialog.dismiss();
            }
        }).start();

    }

    /**
     * Follows the same thread-and-dialog pattern as zipSelected. The success dialog appears
     * whatever the outcome, and the toast posted by restoreFiles gives the actual count.
     */
    public void restoreSelected(final ArrayList<ImageItem> selected) {

        actionMode.finish();

        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("In progress...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgress(0);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMax(selected.size());
        mProgressDialog.show();

        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                new SweetAlertDialog(TrashActivity.this, 2)
                        .setTitleText("Restored!")
                        .setContentText("Your Photo restored!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();

                            }
                        }).show();

            }
        });

        new Thread(new Runnable() {

            @Override
            public void run() {

                restoreFiles(selected, mProgressDialog);

                mProgressDialog.dismiss();
            }
        }).start();

    }

    /**
     * Runs on the worker thread, so the Room lookup stays off the main thread. Each item is
     * matched to a TrashEntry by its file name: a match moves the file back to the entry's path,
     * and no match moves it into the restore folder under the same name. Only moves that FileMover
     * reports as done are counted.
     */
    private void restoreFiles(ArrayList<ImageItem> selectedImages, ProgressDialog progressDialog) {

        File dir = new File(AppConstants.restoreFolder);
        // if the directory does not exist, create it
        if (!dir.exists()) {

            dir.mkdirs();
        }

        ArrayList<ImageItem> restoredFiles = new ArrayList<>();

        // Starts at 1 so that after the last of n files the progress reaches n, the dialog's
        // maximum.
        int done = 1;

        for (ImageItem item : selectedImages) {

            TrashEntry entry = AppDatabase.getInstance(this).trashDao().findByTempFileName(item.name);

            File file = null;

            if(entry != null) {
                file = new File(item.path);

                File newFile = new File(entry.getPath());

                if(FileMover.moveFile(this, file, newFile)) {

                    restoredFiles.add(item);
                }

            } else {

                file = new File(item.path);

                File newFile = new File(dir, item.name);

                if(FileMover.moveFile(this, file, newFile)) {

                    restoredFiles.add(item);
                }

            }

            progressDialog.setProgress(done++);
        }

        // After onStop the activity handler is null, so a new handler on the main looper carries
        // the final update.
        Handler uiHandler = handler;
        if(uiHandler == null)
            uiHandler = new Handler(getMainLooper());


        // The grid update and the toast must run on the main thread; removeAll matches the same
        // ImageItem objects the selection was taken from.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                items.removeAll(restoredFiles);
                adapter.notifyDataSetChanged();
                Toast.makeText(TrashActivity.this, restoredFiles.size() + " photo restored.", Toast.LENGTH_SHORT).show();

            }
        }, 100);

    }
}
