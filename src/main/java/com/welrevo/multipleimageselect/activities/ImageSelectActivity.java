/*
 * Shows the images of one media bucket, or of several, in a grid, and lets the user select several
 * of them to return to the caller, share, zip or delete. A worker thread (LoadImagesTask) reads
 * the images and posts messages to a Handler created in onStart. That handler swaps the list
 * contents on the main thread and builds the adapter on the first load. The permission grant, the
 * media ContentObserver and pull-to-refresh all lead to reloadImages. onStop joins the worker and
 * drops the handler. Selection is tracked in selectedCount and an ActionMode. Deleted items wait
 * in trashedImages until an undo puts them back, moveToTrash moves them, or deleteTrashedFiles
 * removes them from disk.
 */
package com.welrevo.multipleimageselect.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.helpers.DateFormatter;
import com.welrevo.multipleimageselect.helpers.FileTrashHelpers;
import com.welrevo.multipleimageselect.helpers.PullToRefresh.CircleRefreshLayout;
import com.welrevo.multipleimageselect.helpers.SweetAlert.SweetAlertDialog;
import com.welrevo.multipleimageselect.models.ImageItem;
import com.welrevo.multipleimageselect.sqliteroom.AppDatabase;
import com.welrevo.multipleimageselect.sqliteroom.model.TrashEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ImageSelectActivity extends PermissionActivity {
    /**
     * The adapter is built around this list object, which is created by the loader and later only
     * cleared and refilled on the main thread, never replaced, until onDestroy sets it to null.
     */
    private ArrayList<ImageItem> images;

    /**
     * Created in onStart and set to null in onStop; sendMessage drops any message while it is
     * null.
     */
    private Handler handler;
    private ContentObserver mediaObserver;
    /**
     * Each new load first interrupts and joins the loader held here, so one load's results never
     * mix with another's.
     */
    private Thread loadThread;

    private CircleRefreshLayout refreshLayout;
    private ActionBar actionBar;
    private TextView errorView;
    private ProgressBar progressBar;
    private GridView gridView;
    private ActionMode actionMode;
    private ImageSelectAdapter adapter;
    private RelativeLayout rootLayout;
    private FloatingActionButton fab;
    private AdView adView;
    /**
     * Set when the intent carries an "all" extra; item taps then send only the position to the
     * viewer, not the list.
     */
    private boolean showAll = false;
    /**
     * True from the first long press until the selection is emptied or reset; while true, a tap
     * toggles an item instead of opening it.
     */
    private boolean inSelectionMode = false;
    /**
     * Flipped by the FAB and passed to updateLayout as its list flag, so true gives a single
     * column.
     */
    private boolean gridMode = false;
    private String albumName;
    /**
     * Also used as the selection arguments of the bucket query; its length, not showAll, picks the
     * loader branch.
     */
    private String[] bucketNames;
    /**
     * Items taken out of the grid by a confirmed delete, held here until undo, moveToTrash or
     * deleteTrashedFiles deals with them.
     */
    private List<ImageItem> trashedImages = new ArrayList<>();
    /**
     * selectImage moves this by one on each toggle; a reload during selection overwrites it with
     * the loader's count from arg1.
     */
    private int selectedCount;
    /**
     * volatile because the zip worker thread writes it and the progress dialog's dismiss listener
     * reads it on the main thread.
     */
    private volatile boolean zipCreated;

    /**
     * Order matters: the loader reads id, name, path, width and height through indexes 0 to 4 of
     * this array.
     */
    private final String[] projection = new String[]{MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT};

    /**
     * Sets up the views, ads, refresh and click handling; no image is loaded here, since loading
     * starts from onStart through the permission check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_select);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_image_select);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flip the mode, reapply the layout for the current orientation, then notify the
                // adapter so each cell is redrawn at its new size.
                gridMode = !gridMode;
                updateLayout(getResources().getConfiguration().orientation, gridMode);
                if (adapter != null) adapter.notifyDataSetChanged();
                if (gridMode)
                    fab.setImageResource(R.drawable.ic_grid);
                else
                    fab.setImageResource(R.drawable.ic_list);
            }
        });
        setRootView(rootLayout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        MobileAds.initialize(this,
                getString(R.string.ca_app_pub_id));
        // The banner stays hidden until an ad loads; the listener fades it in on load and hides it
        // again when the ad closes or fails to load.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                adView.animate().alpha(1);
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

            @Override
            public void onAdFailedToLoad(int i) {
                adView.animate().alpha(0);
                adView.setVisibility(View.GONE);
            }
        });
        refreshLayout = (CircleRefreshLayout) findViewById(R.id.circleRefreshLayout);
        refreshLayout.setOnRefreshListener(new CircleRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshComplete() {

            }

            @Override
            public void onRefresh() {
                // The reload starts 2000 ms after the pull; the loaded message later calls
                // finishRefreshing to stop the spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadImages();
                    }
                }, 2000);
            }
        });
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.image_view);
        }

        Intent intent = getIntent();
        if (intent == null) finish();
        // An "all" extra supplies several bucket names; otherwise the single "album" extra is
        // wrapped in a one-element array. Either way the first name becomes the title.
        if (intent.hasExtra("all")) {
            showAll = true;
            bucketNames = intent.getStringArrayExtra("all");
        } else bucketNames = new String[]{intent.getStringExtra("album")};
        albumName = bucketNames[0];
        actionBar.setTitle(albumName);
        errorView = (TextView) findViewById(R.id.text_view_error);
        errorView.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_image_select);
        gridView = (GridView) findViewById(R.id.grid_view_image_select);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap only toggles the item and never opens the viewer.
                if (inSelectionMode) {
                    toggleSelection(position);
                    return;
                }
                Intent intent = new Intent(ImageSelectActivity.this, ImageViewActivity.class);
                // For one album the whole loaded list goes with the tapped position; in all-images
                // mode only the position is sent.
                if (!showAll)
                    intent.putParcelableArrayListExtra("images", images);
                intent.putExtra("position", position);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The first long press enters selection mode and selects the pressed item; later
                // long presses change nothing but are still consumed by returning true.
                if (!inSelectionMode) {
                    inSelectionMode = true;
                    toggleSelection(i);
                }
                return true;
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the list, empties the adapter and detaches the tap listener.
        if (actionBar != null) actionBar.setBackgroundDrawable((Drawable) null);
        images = null;
        if (adapter != null) adapter.clear();
        gridView.setOnItemClickListener(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home is routed through onBackPressed, so files whose delete is still pending are removed
        // just as with the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onPermissionGranted() {
        // The load goes through message 1001 and the handler rather than starting here;
        // postMessage drops it while the handler is null.
        postMessage(1001);
    }

    @Override
    protected void onPermissionDenied() {
        // Both the spinner and the grid are hidden, so no image is shown.
        progressBar.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns each selected path into a file Uri; nothing is shared when no item is selected.
     */
    void shareSelectedImages() {
        ArrayList<ImageItem> selected = getSelectedImages();
        if (selected.size() > 0) {
            ArrayList<Uri> imageUris = new ArrayList<>();
            for (ImageItem item : selected) {
                imageUris.add(Uri.fromFile(new File(item.path)));
            }
            shareImages(imageUris);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void onStart() {
        super.onStart();
        // Runs on the main thread's looper and is the only place that replaces the contents of
        // images or creates the adapter.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // permission granted
                    case 1001:
                        reloadImages();
                        break;
                    // loading started
                    case 2001:
                        progressBar.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;
                    // loading failed
                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.VISIBLE);
                        break;
                    // images loaded
                    case 2002:
                        // The first loaded message creates the adapter around the images list and
                        // shows the grid. Later ones only refresh it. While selecting, they also
                        // take the selected total from arg1 so the action mode title matches the
                        // reloaded list. The loaded list in obj refills the images list here, on
                        // the main thread the adapter reads it from.
                        images.clear();
                        images.addAll((ArrayList<ImageItem>) msg.obj);
                        if (adapter == null) {
                            adapter = new ImageSelectAdapter(getApplicationContext(), images);
                            gridView.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            updateLayout(getResources().getConfiguration().orientation, gridMode);

                        } else {
                            adapter.notifyDataSetChanged();
                            if (actionMode != null) {
                                selectedCount = msg.arg1;
                                actionMode.setTitle(selectedCount + " " + getString(R.string.selected));
                            }
                        }
                        refreshLayout.finishRefreshing();
                        if (images != null)
                            getSupportActionBar().setTitle(albumName + " (" + images.size() + ")");
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
        // Because it is given the handler, onChange runs on the main thread, and any change to
        // external images starts a fresh load; notifyForDescendants is false.
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                reloadImages();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
        requestPermissionIfNeeded();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Order matters: the loader is joined before the handler is cleared of pending messages
        // and set to null, so no loaded message is handled after the activity stops.
        stopLoadThread();
        getContentResolver().unregisterContentObserver(mediaObserver);
        mediaObserver = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);

        // Runs after super.onBackPressed, so files waiting on the undo snackbar are deleted from
        // disk as the user leaves.
        deleteTrashedFiles();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes cell size and column count for the new orientation; Android calls this only
        // for changes the activity is declared to handle itself.
        updateLayout(newConfig.orientation, gridMode);
    }

    /**
     * arg1 carries the selected count for the loaded message and obj the loaded list; without a
     * handler the message is dropped.
     */
    private void sendMessage(int what, int arg1, ArrayList<ImageItem> loaded) {
        if (handler == null) return;
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.obj = loaded;
        message.sendToTarget();
    }

    /**
     * The cell size is a third of the screen width in portrait and a fifth in landscape; a 1080 px
     * wide screen gives 360 or 216. When the flag is true the grid uses one column, otherwise 3 or
     * 5.
     */
    private void updateLayout(int orientation, boolean listMode) {
        // Screen size comes from the default display's metrics, so cell size tracks the current
        // width in pixels.
        WindowManager windowManager =
                (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Before the first load there is no adapter; the loaded message applies the layout then.
        if (adapter == null) return;
        int density = orientation == Configuration.ORIENTATION_PORTRAIT ?
                (displayMetrics.widthPixels / 3) : (displayMetrics.widthPixels / 5);
        adapter.setItemSize(density);
        if (listMode) {
            gridView.setNumColumns(1);
            // Both modes pass the full screen size to the adapter; only the column count and the
            // list flag differ.
            adapter.setSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
            adapter.setListMode(true);
        } else {
            gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
            adapter.setSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
            adapter.setListMode(false);
        }
    }

    /**
     * Sends a bare message code, with a zero count and no list.
     */
    private void postMessage(int what) {
        sendMessage(what, 0, null);
    }

    /**
     * Each reload runs a new LoadImagesTask after stopping the previous one.
     */
    private void reloadImages() {
        startThread(new LoadImagesTask());
    }

    /**
     * Called on the main thread; stopLoadThread blocks until the old loader exits, so the new one
     * cannot overlap it.
     */
    private void startThread(Runnable runnable) {
        stopLoadThread();
        loadThread = new Thread(runnable);
        loadThread.start();
    }

    private void stopLoadThread() {
        // Nothing to stop when no loader was started or it has already finished.
        if (loadThread == null || !loadThread.isAlive())
            return;
        // The interrupt makes the single-bucket loop return at its next check; the all-images
        // branch has no such check, so join waits for it to finish.
        loadThread.interrupt();
        try {
            loadThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the selected items back to the caller under "images" with RESULT_OK and closes the
     * screen.
     */
    private void finishWithSelection() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("images", getSelectedImages());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Keeps list order and returns an empty list when nothing is selected.
     */
    private ArrayList<ImageItem> getSelectedImages() {
        ArrayList<ImageItem> selected = new ArrayList<>();
        int len = images.size();
        for (int i = 0; i < len; i++) {
            if (images.get(i).isSelected)
                selected.add(images.get(i));
        }
        return selected;
    }


    /**
     * Clears every flag and the count, then redraws the grid.
     */
    private void resetSelection() {
        int i, len = images.size();
        for (i = 0; i < len; i++) images.get(i).isSelected = false;
        selectedCount = 0;
        adapter.notifyDataSetChanged();
    }

    // Moves the selected images out of the list into the pending trash list
    private void removeSelectedImages() {
        ArrayList<ImageItem> selected = new ArrayList<>();
        // Items are collected first and removed afterwards with removeAll, so the loop's indexes
        // stay valid while it runs.
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).isSelected) {
                // Appends to what is already pending, so items from an earlier unresolved delete
                // stay in the list too.
                trashedImages.add(images.get(i));
                selected.add(images.get(i));
            }
        }
        if (selected.size() != 0) {
            images.removeAll(selected);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Drives the contextual bar; its four menu items return, zip, share or delete the current
     * selection.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.menu_item_add_image) {
                finishWithSelection();
                return true;

            }
            else if (id == R.id.menu_item_zip_image) {
                // The selection is captured before the dialog, because zipImages finishes the
                // action mode, which clears every selected flag.
                final ArrayList<ImageItem> selected = getSelectedImages();
                new SweetAlertDialog(ImageSelectActivity.this, 6)
                        .setTitleText("Are you sure?")
                        .setContentText(selected.size() + " items selected. Do you want to create zip?")
                        .setCancelText("No")
                        .setConfirmText("Yes")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Declining also ends selection mode before the cancelled dialog
                                // is shown.
                                actionMode.finish();
                                sDialog.cancel();
                                new SweetAlertDialog(ImageSelectActivity.this, 1)
                                        .setTitleText("Cancelled!")
                                        .setContentText("Zip creation cancelled!").show();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // The zip starts only after the confirm dialog has dismissed,
                                // through its dismiss listener.
                                sDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                        zipImages(selected);
                                    }
                                });
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
                return true;
            } else if (id == R.id.menu_item_share_image) {
                shareSelectedImages();
                return true;
            } else if (id == R.id.menu_item_delete_image) {
                new SweetAlertDialog(ImageSelectActivity.this, 3)
                        .setTitleText("Are you sure?")
                        .setContentText("Won't be able to recover this file!")
                        .setCheckboxText("You will be able to recover this file from trash!")
                        .setCancelText("No,cancel plz!")
                        .setConfirmText("Yes,delete it!")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                new SweetAlertDialog(ImageSelectActivity.this, 1)
                                        .setTitleText("Cancelled!")
                                        .setContentText("Your imaginary file is safe.")
                                        .show();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            // The selection is taken out of the grid at once. Unless
                            // sDialog.isCheckboxChecked(), the files stay on disk behind an undo snackbar;
                            // otherwise they are moved to the trash folder right away.
                            @Override
                            public void onClick(final SweetAlertDialog sDialog) {
                                // Must run before moveToTrash, which works only on the items that
                                // removeSelectedImages puts in trashedImages.
                                removeSelectedImages();
                                if (!sDialog.isCheckboxChecked()) {
                                    // Marks the delete as undoable and lets deleteTrashedFiles
                                    // remove the files later.
                                    pendingUndo = true;
                                    showUndoSnackbar(rootLayout);
                                } else moveToTrash();
                                // onDestroyActionMode then clears the flags on the items still
                                // shown; removed items keep their flag until undo clears it.
                                actionMode.finish();
                                sDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        new SweetAlertDialog(ImageSelectActivity.this, 2)
                                                .setTitleText("Deleted!")
                                                .setContentText("Your selected file has been deleted!!")
                                                .show();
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
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Keeps the mode so toggleSelection and the loaded message can retitle it, and starts
            // the count at zero.
            mode.getMenuInflater().inflate(R.menu.menu_contextual_action_bar, menu);
            actionMode = mode;
            selectedCount = 0;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // When toggleSelection emptied the selection, every flag is already clear, so only the
            // reference is dropped.
            if (selectedCount > 0) {
                inSelectionMode = false;
                resetSelection();
            }
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu did not change.
            return false;
        }
    };

    /**
     * Finishes the action mode first, so the selection is cleared while the zip runs on a worker
     * thread. Dismissing the progress dialog from that thread then shows the success dialog, or
     * the failure dialog when createZip failed.
     */
    public void zipImages(final ArrayList<ImageItem> selected) {
        actionMode.finish();
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(ImageSelectActivity.this);
        progressDialog.setMessage("In progress...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        // The bar's maximum is the number of files to be zipped.
        progressDialog.setMax(selected.size());
        progressDialog.show();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // zipCreated is assigned before the worker calls dismiss, so this listener sees
                // the result of this run.
                if (!zipCreated) {
                    new SweetAlertDialog(ImageSelectActivity.this, 1)
                            .setTitleText("Failed!")
                            .setContentText("Zip creation failed!").show();
                    return;
                }
                new SweetAlertDialog(ImageSelectActivity.this, 2)
                        .setTitleText("Created!")
                        .setContentText("Your zip created and saved in download folder!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                showZipCreatedSnackbar(rootLayout);

                            }
                        })
                        .show();
            }
        });
        // The dialog cannot be cancelled, so it stays up until this worker dismisses it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                zipCreated = createZip(selected, progressDialog);
                progressDialog.dismiss();
            }
        }).start();
    }

    /**
     * The name gets a nanoTime prefix so files with the same name from different folders do not
     * clash in the trash folder. Moving stops at the first failure. Database rows are written for
     * the files moved; the pending list is cleared only when every file moved.
     */
    private void moveToTrash() {
        List<TrashEntry> ids = new ArrayList<>();
        boolean success = false;
        String message = "Unable to trash";
        for (ImageItem item : trashedImages) {
            File source = new File(item.path);
            // For example a source named "a.jpg" is stored as "<nanoTime>_a.jpg" in the trash
            // folder.
            String name = System.nanoTime() + "_" + source.getName();
            File target = new File(AppConstants.trashPath + "/" + name);
            success = FileTrashHelpers.FileMover.moveFile(this, source, target);
            if (!success) break;
            // Each entry pairs the display name, the new name in the trash folder and the original
            // path.
            ids.add(new TrashEntry(item.name, name, item.path));
        }
        // Rows are written even after a failed move, but only for the files moved before it.
        AppDatabase.getInstance(this)
                .trashDao()
                .insertAll(ids);
        if (success) {
            message = "Saved to trash";
            trashedImages.clear();
        }
        Toast.makeText(ImageSelectActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The snackbar stays up for 10000 ms; only a timeout deletes the files, while a dismissal by
     * the undo action or any other event leaves them on disk.
     */
    private void showUndoSnackbar(View rootLayout) {
        Snackbar snackbar =
                Snackbar.make(rootLayout, "Do yo want to undo this action?", 10000)
                        .setAction("Yes", new UndoClickListener());
        snackbar.show();
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar transientBottomBar) {
            }

            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                // Snackbar closed on its own
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                    deleteTrashedFiles();
                }
            }
        });
    }

    /**
     * Puts the removed items back at the top of the grid, unselected, scrolls there and starts an
     * empty pending list.
     */
    class UndoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Works only for a delete confirmed without the trash checkbox; items already moved to
            // the trash folder cannot be restored this way.
            if (pendingUndo && trashedImages.size() > 0) {
                pendingUndo = false;
                for (ImageItem item : trashedImages) {
                    item.isSelected = false;
                }
                images.addAll(0, trashedImages);
                adapter.notifyDataSetChanged();
                gridView.smoothScrollToPosition(0);
                trashedImages = new ArrayList<>();
            }
        }
    }

    /**
     * Set by a delete confirmed without the trash checkbox and cleared only by the undo action.
     */
    private boolean pendingUndo = false;

    /**
     * Deletes each pending file from disk, ignoring the result of delete, then starts a fresh
     * list; it does nothing unless an undoable delete is pending.
     */
    private void deleteTrashedFiles() {
        if (pendingUndo && trashedImages.size() > 0) {
            for (ImageItem item : trashedImages) {
                new File(item.path).delete();
            }
            trashedImages = new ArrayList<>();
        }
    }

    /**
     * Starts the action mode on the first selection and retitles it after each toggle; for example
     * selecting one item and tapping it again takes the count from 1 to 0, which ends the mode and
     * selection mode.
     */
    private void toggleSelection(final int position) {
        if (actionMode == null) actionMode = startActionMode(actionModeCallback);
        selectImage(position);
        actionMode.setTitle(selectedCount + " " + getString(R.string.selected));
        if (selectedCount == 0) {
            actionMode.finish();
            inSelectionMode = false;
        }
    }

    /**
     * Selecting another item is refused with a toast once the count reaches
     * AppConstants.selectionLimit; deselecting is always allowed.
     */
    private void selectImage(final int index) {
        if (!images.get(index).isSelected && selectedCount >= AppConstants.selectionLimit) {
            Toast.makeText(
                    getApplicationContext(),
                    String.format(getString(R.string.limit_exceeded), AppConstants.selectionLimit),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        images.get(index).isSelected = !images.get(index).isSelected;
        // The count moves by one in step with the flag, so it matches the number of selected items
        // in the list.
        selectedCount = images.get(index).isSelected ? selectedCount + 1 : selectedCount - 1;
        adapter.notifyDataSetChanged();
    }

    private void shareImages(ArrayList<Uri> imageList) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageList);
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, "Share Image Using"));
    }

    /**
     * Runs on the zip worker thread and returns false on any IOException, true otherwise. The zip
     * goes in AppConstants.zipFolder, which is created when missing.
     */
    private boolean createZip(ArrayList<ImageItem> selected, ProgressDialog progressDialog) {
        File zipFile = new File(AppConstants.zipFolder);
        if (!zipFile.exists())
            zipFile.mkdirs();
        long i = System.nanoTime();
        // The name is nanoTime plus the first item's id, for example "<nanoTime>_42.zip", so the
        // selection must not be empty.
        String fileName = i + "_" + selected.get(0).id + ".zip";
        String zipName = AppConstants.zipFolder + "/" + fileName;
        try {
            int BUFFER = 1024;
            byte data[] = new byte[BUFFER];
            FileOutputStream dest = new FileOutputStream(zipName);
            ZipOutputStream out = new ZipOutputStream(dest);

            for (int index = 0; index < selected.size(); index++) {
                File file = new File(selected.get(index).path);
                FileInputStream fi = new FileInputStream(file);

                // Each entry is named by the bare file name, so the folder part of the path is not
                // kept in the zip.
                ZipEntry entry = new ZipEntry(file.getName());
                out.putNextEntry(entry);
                int count;

                // Copies in 1024-byte chunks until read returns -1 at end of file.
                while ((count = fi.read(data)) > 0) {
                    out.write(data, 0, count);
                }
                out.closeEntry();
                fi.close();
                progressDialog.setProgress(index);
            }
            out.close();
        } catch (IOException e) {
            Log.e("Error", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Offers an "Open" action for 10000 ms after a zip has been created.
     */
    private void showZipCreatedSnackbar(View rootLayout) {
        Snackbar snackbar =
                Snackbar.make(rootLayout, "Zip created.", 10000)
                        .setAction("Open", new OpenZipClickListener());
        snackbar.show();
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar transientBottomBar) {
            }

            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
            }
        });
    }

    class OpenZipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens ZipActivity without animation; no zip path is passed in the intent.
            Intent intent = new Intent(ImageSelectActivity.this, ZipActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    /**
     * Background loader for the image list. The single-bucket branch keeps the current selection
     * across reloads by matching image ids. The list contents are swapped on the main thread once
     * the whole cursor has been read, so an interrupted run leaves the shown list as it was.
     */
    private class LoadImagesTask implements Runnable {

        @Override
        public void run() {
            // Background priority keeps the cursor work from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Only the first load, before an adapter exists, shows the spinner; later reloads
            // leave the grid visible.
            if (adapter == null) sendMessage(2001, 0, null);

            if (bucketNames.length != 1) {
                // The list is created here only when missing, so the loaded message has a list to
                // clear and refill.
                if (images == null) images = new ArrayList<>();
                // The list is cleared and refilled in place (by the loaded message) rather than
                // reassigned, because the adapter is built once around this same list object and
                // only sees changes through notifyDataSetChanged.
                sendMessage(2002, 0, DateFormatter.getAllImages(ImageSelectActivity.this));
            } else {
                // Collects ids of items that are selected and still on disk, so those items come
                // back selected after the reload.
                HashSet<Long> selectedImages = new HashSet<>();
                if (images != null) {
                    int len = images.size();
                    for (int i = 0; i < len; i++) {
                        ImageItem image = images.get(i);
                        if (new File(image.path).exists() && image.isSelected) {
                            selectedImages.add(image.id);
                        }
                    }
                }
                int count = 0;
                // Matches the bucket name against bucketNames[0] and sorts by DATE_ADDED
                // ascending; the cursor is read from last to first, so the newest images come
                // first.
                Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?",
                        bucketNames,
                        MediaStore.Images.Media.DATE_ADDED);
                if (cursor == null) {
                    // A null cursor is reported as a load failure with message 2005, and nothing
                    // is sent to the adapter.
                    sendMessage(2005, 0, null);
                    return;
                }
                ArrayList<ImageItem> temp = new ArrayList<>(cursor.getCount());
                boolean isAdded;
                if (cursor.moveToLast()) {
                    do {
                        // Thread.interrupted clears the flag as it checks it; an interrupted run
                        // closes the cursor and posts nothing.
                        if (Thread.interrupted()) {
                            cursor.close();
                            return;
                        }
                        long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                        String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                        String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                        int w = cursor.getInt(cursor.getColumnIndex(projection[3]));
                        int h = cursor.getInt(cursor.getColumnIndex(projection[4]));
                        // count tallies rows whose id was selected before the reload and is sent
                        // as arg1.
                        isAdded = selectedImages.contains(id);
                        if (isAdded) count++;
                        // Rows whose file no longer exists on disk are left out of the list.
                        if (new File(path).exists())
                            temp.add(new ImageItem(id, name, path, isAdded, w, h));
                    } while (cursor.moveToPrevious());
                }
                cursor.close();
                if (images == null) images = new ArrayList<>();
                // Posts the full list at once, so the adapter never sees a partly loaded list.
                sendMessage(2002, count, temp);
            }
        }
    }
}
