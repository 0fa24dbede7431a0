/*
 * Shows a list of images as full-screen pages in a ViewPager and acts on the shown page from a
 * GooeyMenu: set as, details, share, edit and delete. The pager adapter works on the same images
 * list, so each removal or re-insertion is followed by notifyDataSetChanged. A delete keeps the
 * removed item and its index in undoItem and undoIndex. A snackbar undo then restores the item,
 * while a snackbar timeout, a newer delete or onDestroy makes the delete final. If the trash box
 * is checked, the file is moved to trash at once. The bars and menu hide themselves after a delay
 * unless controlsHidden is true.
 */
package com.welrevo.multipleimageselect.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.adapter.ImagePagerAdapter;
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.helpers.DateFormatter;
import com.welrevo.multipleimageselect.helpers.FileImageInfo;
import com.welrevo.multipleimageselect.helpers.GooeyMenu;
import com.welrevo.multipleimageselect.helpers.ImageInfo;
import com.welrevo.multipleimageselect.helpers.SweetAlert.SweetAlertDialog;
import com.welrevo.multipleimageselect.helpers.FileTrashHelpers.FileMover;
import com.welrevo.multipleimageselect.imageeditor.EditImageActivity;
import com.welrevo.multipleimageselect.listeners.VideoMenuListener;
import com.welrevo.multipleimageselect.models.ImageItem;
import com.welrevo.multipleimageselect.sqliteroom.AppDatabase;
import com.welrevo.multipleimageselect.sqliteroom.model.TrashEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ImageViewActivity extends AppCompatActivity implements VideoMenuListener, GooeyMenu.GooeyMenuListener {


    /**
     * Puts the last removed image back at its old page when the snackbar's Yes action is pressed.
     * It then resets both undo fields, so a later deletePendingFile call does nothing and the file
     * stays on disk.
     */
    class UndoClickListener implements View.OnClickListener {
        UndoClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Both fields are checked because deletePendingFile and moveToTrash set undoIndex to
            // -1, so an item whose delete is already final is not re-inserted.
            if (ImageViewActivity.this.undoIndex != -1 && ImageViewActivity.this.undoItem != null) {
                ImageViewActivity.this.images.add(ImageViewActivity.this.undoIndex, ImageViewActivity.this.undoItem);
                ImageViewActivity.this.pagerAdapter.notifyDataSetChanged();
                ImageViewActivity.this.viewPager.setCurrentItem(ImageViewActivity.this.undoIndex);
                ImageViewActivity.this.itemCache.clear();
                ImageViewActivity.this.undoIndex = -1;
                ImageViewActivity.this.undoItem = null;
            }
        }
    }

    /**
     * List shared with pagerAdapter; the pager's current item is used directly as an index into it
     * for every menu action.
     */
    private ArrayList<ImageItem> images;
    /**
     * Start page taken from the intent's "position" extra, -1 when the extra is absent.
     */
    private int position;
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private Handler handler;
    private HashMap<Integer, ImageItem> itemCache;
    private LinearLayout hideLayout;
    private GooeyMenu gooeyMenu;
    private CoordinatorLayout rootLayout;
    /**
     * When true, the delayed auto-hide of the bars and menu is skipped. onItemClick flips it on
     * each tap, and the menu open and close callbacks set it.
     */
    boolean controlsHidden;
    /**
     * Index the pending item had before removal, -1 when no delete is pending; only meaningful
     * together with undoItem.
     */
    private int undoIndex;
    private ImageItem undoItem;

    private void showUndoSnackbar(View view) {
        // The duration 10000 is in milliseconds, so the user has ten seconds to undo.
        Snackbar snackbar = Snackbar.make(view, "Do yo want to undo this action?", 10000).setAction("Yes", new UndoClickListener());
        snackbar.show();
        // Dismissals other than the timeout, such as pressing Yes or a swipe, do not delete. A
        // file still pending is made final by the next delete or by onDestroy.
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Event 2: the snackbar timed out without undo, so the file is deleted for good
                if (event == 2) {
                    ImageViewActivity.this.deletePendingFile();
                }
            }
        });
    }

    private void shareImages(ArrayList<Uri> arrayList) {
        Intent intent = new Intent();
        // SEND_MULTIPLE with a list of stream URIs lets several images go out at once; the share
        // menu passes a one-item list.
        intent.setAction("android.intent.action.SEND_MULTIPLE");
        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, "Share Image Using"));
    }

    public ImageViewActivity() {
        this.itemCache = new HashMap<>();
        this.controlsHidden = false;
        this.undoIndex = -1;
        this.undoItem = null;
        this.slideIndex = 0;
        // Advances one page and reposts itself every 5000 ms, so it keeps running until
        // removeCallbacks in onItemClick or onPause. When slideIndex equals the adapter's count it
        // wraps to 0; with 3 pages the index goes 1, 2, 3, then 0.
        this.slideshowRunnable = new Runnable() {
            @Override
            public void run() {
                if (ImageViewActivity.this.pagerAdapter.getCount() == ImageViewActivity.this.slideIndex) {
                    ImageViewActivity.this.slideIndex = 0;
                } else {
                    ImageViewActivity.this.slideIndex = ImageViewActivity.this.slideIndex + 1;
                }
                ImageViewActivity.this.viewPager.setCurrentItem(ImageViewActivity.this.slideIndex, true);
                ImageViewActivity.this.handler.postDelayed(this, 5000);
            }
        };
    }

    private void setupImmersiveMode() {
        // Below API 16 only the window's FLAG_FULLSCREEN (1024) is set, and no visibility listener
        // is installed.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(1024, 1024);
            return;
        }
        final View decorView = getWindow().getDecorView();
        final ActionBar actionBar = getSupportActionBar();
        if (!this.controlsHidden) {
            // 4 is SYSTEM_UI_FLAG_FULLSCREEN, which hides the status bar; the action bar, menu and
            // hideLayout are hidden with it.
            decorView.setSystemUiVisibility(4);
            actionBar.hide();
            this.gooeyMenu.setVisibility(View.GONE);
            this.hideLayout.setVisibility(View.GONE);
        }
        // When the system bars come back (visibility 0), the menu and hideLayout reappear. Seven
        // seconds later everything is hidden again, unless controlsHidden became true meanwhile,
        // for example because the menu was opened.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == 0) {
                    ImageViewActivity.this.gooeyMenu.setVisibility(View.VISIBLE);
                    ImageViewActivity.this.hideLayout.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!ImageViewActivity.this.controlsHidden) {
                                decorView.setSystemUiVisibility(4);
                                actionBar.hide();
                                ImageViewActivity.this.gooeyMenu.setVisibility(View.GONE);
                                ImageViewActivity.this.hideLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 7000);
                }
            }
        });
    }

    /**
     * Makes a pending delete final by removing the file from disk and reporting the result in a
     * toast. With nothing pending it does nothing, so the snackbar, a new delete and onDestroy can
     * all call it.
     */
    private void deletePendingFile() {
        if (this.undoIndex != -1 && this.undoItem != null) {
            this.undoIndex = -1;
            File file = new File(this.undoItem.path);
            String message = file.delete() ? "Deleted" : "Unable to delete";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            this.undoItem = null;
        }
    }

    private void moveToTrash() {
        if (this.undoIndex != -1 && this.undoItem != null) {
            this.undoIndex = -1;
            File file = new File(this.undoItem.path);
            // The nanoTime prefix keeps trash names distinct when two files share a name, giving
            // names like 123456789_a.jpg.
            String trashFileName = System.nanoTime() + "_" + file.getName();
            AppDatabase trashDatabase = AppDatabase.getInstance(this);
            // Records the display name, the name inside the trash folder and the original path of
            // the file.
            TrashEntry trashEntry = new TrashEntry(this.undoItem.name, trashFileName, this.undoItem.path);
            boolean moved = FileMover.moveFile(this, file, new File(AppConstants.trashPath + "/" + trashFileName));
            // The entry is inserted only when the file reached the trash.
            if (moved) trashDatabase.trashDao().insert(trashEntry);
            String message = moved ? "Saved to trash" : "Unable to trash";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            this.undoItem = null;
        }
    }

    /**
     * Builds HTML-style text with the name, path, size, dimensions, MIME type and last-modified
     * time. Size uses integer division, so a 2560-byte file shows as 2 KB and anything under 1024
     * bytes as 0 KB.
     */
    void showDetails(String filePath) {
        File file = new File(filePath);
        ImageInfo imageInfo = new FileImageInfo(filePath);
        new SweetAlertDialog(this).setTitleText("Details").setContentText("<b>Name:</b> " + file.getName() + " " + "<br/><br/><b>Path:</b> " + file.getAbsolutePath() + " <br/><br/><b>Size:</b> " + (file.length() / 1024) + " KB <br/><br/><b>Width:</b> " + imageInfo.getWidth() + "<br/><br/><b>Height:</b> " + imageInfo.getHeight() + "<br/><br/><b>Mime Type:</b> " + imageInfo.getMimeType() + "<br/><br/><b>Created:</b> " + DateFormatter.formatDate(Long.valueOf(file.lastModified())) + "<br/><br/>").setContentStyle(5, 3).show();
    }

    /**
     * Each tap on a page toggles the menu and hideLayout together and flips controlsHidden: they
     * are shown when it was true and hidden otherwise. Any running slideshow is stopped.
     */
    @Override
    public void onItemClick(int position) {
        int visibility;
        if (this.controlsHidden) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        this.gooeyMenu.setVisibility(visibility);
        this.hideLayout.setVisibility(visibility);
        this.controlsHidden = !this.controlsHidden;
        if (this.handler != null && this.slideshowRunnable != null) {
            this.handler.removeCallbacks(this.slideshowRunnable);
        }
    }

    // Menu items: 1 set as, 2 details, 3 share, 4 edit, 5 delete
    @Override
    public void onMenuItemSelected(int itemNumber) {
        // Once every image is deleted there is no shown page to act on.
        if (this.images.isEmpty()) return;
        switch (itemNumber) {
            case 1:
                Intent setAsIntent = new Intent("android.intent.action.ATTACH_DATA");
                setAsIntent.setDataAndType(Uri.fromFile(new File(this.images.get(this.viewPager.getCurrentItem()).path)), "image/*");
                setAsIntent.putExtra("mimeType", "image/*");
                startActivityForResult(Intent.createChooser(setAsIntent, "Set image as"), 200);
                return;
            case 2:
                showDetails(this.images.get(this.viewPager.getCurrentItem()).path);
                return;
            case 3:
                shareImages(new ArrayList<Uri>(Arrays.asList(new Uri[]{Uri.fromFile(new File(this.images.get(this.viewPager.getCurrentItem()).path))})));
                return;
            case 4:
                Intent editIntent = new Intent(this, EditImageActivity.class);
                // 65536 is FLAG_ACTIVITY_NO_ANIMATION; the editor receives the file path in the
                // "photopath" extra.
                editIntent.addFlags(65536);
                editIntent.putExtra("photopath", this.images.get(this.viewPager.getCurrentItem()).path);
                startActivity(editIntent);
                return;
            case 5:
                if (this.images.size() > 0) {
                    new SweetAlertDialog(this, 3).setTitleText("Are you sure?").setContentText("Won't be able to recover this file!").setCheckboxText("You will be able to recover this file from trash!").setCancelText("No,cancel plz!").setConfirmText("Yes,delete it!").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Cancelling leaves both the list and the file untouched.
                            sweetAlertDialog.cancel();
                            new SweetAlertDialog(ImageViewActivity.this, 1).setTitleText("Cancelled!").setContentText("Your imaginary file is safe.").show();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // A delete still waiting on its undo is made final before its state is replaced.
                            ImageViewActivity.this.deletePendingFile();
                            // The current index and its item are saved before removal, so undo can
                            // re-insert the item at the same position.
                            ImageViewActivity.this.undoIndex = ImageViewActivity.this.viewPager.getCurrentItem();
                            ImageViewActivity.this.undoItem = ImageViewActivity.this.images.get(ImageViewActivity.this.undoIndex);
                            ImageViewActivity.this.images.remove(ImageViewActivity.this.undoIndex);
                            ImageViewActivity.this.pagerAdapter.notifyDataSetChanged();
                            // An unchecked box deletes for good after the undo window; a checked
                            // box moves the file to trash at once.
                            if (!sweetAlertDialog.isCheckboxChecked()) {
                                ImageViewActivity.this.showUndoSnackbar(ImageViewActivity.this.rootLayout);
                            } else {
                                ImageViewActivity.this.moveToTrash();
                            }
                            // The listener must be set before dismissWithAnimation so the confirmation
                            // appears once the dialog has closed.
                            sweetAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    new SweetAlertDialog(ImageViewActivity.this, 2).setTitleText("Deleted!").setContentText("Your selected file has been deleted!!").show();
                                }
                            });
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    }).show();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onMenuOpened() {
        // While the menu is open, the delayed auto-hide is held off.
        this.controlsHidden = true;
    }

    @Override
    public void onMenuClosed() {
        // Closing the menu re-enables auto-hide and, after 7 seconds, re-runs setupImmersiveMode,
        // which hides the bars and menu and installs the visibility listener again.
        this.controlsHidden = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageViewActivity.this.setupImmersiveMode();
            }
        }, 7000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No exit transition, matching the zero transition set in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        // 1 is FEATURE_NO_TITLE and must be requested before setContentView; 1024 is
        // FLAG_FULLSCREEN.
        requestWindowFeature(1);
        getWindow().addFlags(1024);
        setContentView(R.layout.activity_image_view);
        this.handler = new Handler();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        this.hideLayout = (LinearLayout) findViewById(R.id.linear_hide_image);
        this.rootLayout = (CoordinatorLayout) findViewById(R.id.coordinate_root);
        this.gooeyMenu = (GooeyMenu) findViewById(R.id.gooey_menu);
        this.gooeyMenu.setOnMenuListener(this);
        // Runs while controlsHidden is still false from the constructor, so the controls start
        // hidden. Setting the flag to true afterwards makes the first tap show them.
        setupImmersiveMode();
        this.controlsHidden = true;
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // The "images" extra supplies the list; without it, all images are loaded. Any
                // exception here is only logged.
                if (intent.hasExtra("images")) {
                    this.images = intent.getParcelableArrayListExtra("images");
                } else {
                    this.images = DateFormatter.getAllImages(this);
                }
                this.position = intent.getIntExtra("position", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.pagerAdapter = new ImagePagerAdapter(this, this.images, this);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Opens on the page given by the intent's position.
        this.viewPager.setCurrentItem(this.position);
    }

    @Override
    protected void onDestroy() {
        // A delete still waiting on the snackbar is made final before the activity goes, since no
        // undo can be offered any more.
        deletePendingFile();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the slideshow while the activity is not in the foreground.
        this.handler.removeCallbacks(this.slideshowRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private final int slideDelay = 5000;
    private int slideIndex;
    Runnable slideshowRunnable;
}
