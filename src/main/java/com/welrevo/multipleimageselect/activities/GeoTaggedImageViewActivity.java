/*
 * Shows a full-screen, swipeable pager of images and a floating menu that can set an image as
 * something, show its details, share it, open it in the editor or delete it. The menu actions act
 * on the pager's current item in the shared images list. The toolbar, the menu and the bottom
 * container are shown or hidden by item taps, menu open and close callbacks, system-bar changes
 * and delayed runnables, which all read and write the controlsHidden flag. A removal goes through
 * the single pending slot described on the class, so only one removal can wait for undo at a time.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.adapter.ImagePagerAdapter;
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.helpers.DateFormatter;
import com.welrevo.multipleimageselect.helpers.FileImageInfo;
import com.welrevo.multipleimageselect.helpers.FileTrashHelpers;
import com.welrevo.multipleimageselect.helpers.GooeyMenu;
import com.welrevo.multipleimageselect.helpers.ImageInfo;
import com.welrevo.multipleimageselect.helpers.SweetAlert.SweetAlertDialog;
import com.welrevo.multipleimageselect.imageeditor.EditImageActivity;
import com.welrevo.multipleimageselect.listeners.VideoMenuListener;
import com.welrevo.multipleimageselect.models.ImageItem;
import com.welrevo.multipleimageselect.models.ImageParcel;
import com.welrevo.multipleimageselect.sqliteroom.AppDatabase;
import com.welrevo.multipleimageselect.sqliteroom.model.TrashEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Full-screen pager over the images passed in the "images" extra, opening at the "position" extra.
 * A removed image is held in deletedIndex/deletedImage until it is trashed, deleted after the undo
 * snackbar times out, deleted in onDestroy or on the next delete confirm, or put back by undo.
 */
public class GeoTaggedImageViewActivity extends AppCompatActivity implements VideoMenuListener, GooeyMenu.GooeyMenuListener {

    /**
     * The list the pager adapter is built on; delete and undo change it in place, so each change
     * is followed by notifyDataSetChanged.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();
    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    /**
     * Nothing here adds to this map; undo only clears it.
     */
    private HashMap<Integer, ImageItem> imageCache = new HashMap<>();
    private CoordinatorLayout coordinatorRoot;
    private GooeyMenu gooeyMenu;
    private LinearLayout hideContainer;
    /**
     * Parcels read from the "images" extra, copied into ImageItem objects in onCreate.
     */
    private ArrayList<ImageParcel> imageList = new ArrayList<>();
    private int position;

    /**
     * While false, the delayed hide steps hide the bars and controls; onCreate and onMenuOpened
     * set it true, which makes those pending steps do nothing, and each item tap flips it.
     */
    boolean controlsHidden = false;
    /**
     * -1 means no removal is pending; it is only set together with deletedImage.
     */
    private int deletedIndex = -1;
    private ImageItem deletedImage = null;


    private Handler handler;
    /**
     * Interval in milliseconds between automatic page changes.
     */
    private final int slideDelay = 5000;
    private int currentSlide = 0;
    /**
     * Steps currentSlide by one, or wraps it to 0 when it equals the adapter count, moves the
     * pager there and reposts itself, so it repeats until onPause or an item tap removes it.
     */
    Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter.getCount() == currentSlide) {
                currentSlide = 0;
            } else {
                currentSlide++;
            }

            viewPager.setCurrentItem(currentSlide, true);
            handler.postDelayed(slideRunnable, slideDelay);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that leaving the screen plays no transition animation.
        overridePendingTransition(0, 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);

        // A window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image_view);

        // Created on the thread running onCreate, so the slideshow runnable runs on that thread.
        handler = new Handler();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        hideContainer = (LinearLayout) findViewById(R.id.linear_hide_image);
        coordinatorRoot = (CoordinatorLayout) findViewById(R.id.coordinate_root);

        gooeyMenu = (GooeyMenu) findViewById(R.id.gooey_menu);
        gooeyMenu.setOnMenuListener(this);
        // Runs while controlsHidden is still false, so the controls are hidden right away and the
        // system UI listener is installed before the flag is set true.
        hideUiAfterDelay();


        controlsHidden = true;

        Intent intent = getIntent();
        if (intent != null) {
            // Any failure while reading the extras is logged, and the pager still opens with
            // whatever images were copied.
            try {

                if (intent.hasExtra("images")) {
                    imageList = intent.getParcelableArrayListExtra("images");
                }
                // -1 if the caller gave no position.
                position = intent.getIntExtra("position", -1);

                for (ImageParcel prcl : imageList)
                    images.add(new ImageItem(prcl.id, prcl.name, prcl.path, prcl.isSelected));

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("error", e.getMessage());
            }
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new ImagePagerAdapter(this, images, this);
        // Keeps three pages on each side of the current one built, so nearby images need no reload
        // when swiped to.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);


    }

    private void showUndoSnackbar(View view) {

        // Shown for 10000 ms; an undo tap in that time restores the image before the timeout
        // callback can delete it.
        Snackbar snackbar = Snackbar.make(view, "Do yo want to undo this action?", 10000)
                .setAction("Yes", new UndoClickListener());
        snackbar.show();
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // 2: dismissed by timeout, so the deletion is final
                if (event == 2) {
                    deleteImageFile();
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {

            }
        });

    }

    private void deleteImageFile() {
        // Does nothing unless a removal is pending, so a second call after the timeout or a later
        // onDestroy is harmless.
        if (deletedIndex != -1 && deletedImage != null) {
            // Clearing the slot first keeps this file from being deleted again by a later call.
            deletedIndex = -1;
            File file = new File(deletedImage.path);
            Toast.makeText(GeoTaggedImageViewActivity.this, file.delete() ? "Deleted" : "Unable to delete", Toast.LENGTH_SHORT).show();
            deletedImage = null;


        }
    }


    /**
     * Puts the pending image back at the index it was removed from, shows it, and empties the slot
     * so the snackbar timeout no longer deletes it.
     */
    class UndoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (deletedIndex != -1 && deletedImage != null) {
                images.add(deletedIndex, deletedImage);
                adapter.notifyDataSetChanged();
                viewPager.setCurrentItem(deletedIndex);
                imageCache.clear();
                deletedIndex = -1;
                deletedImage = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A removal still waiting for undo is made final when the activity goes away.
        deleteImageFile();
        super.onDestroy();
    }

    /**
     * Sends file URIs of the given images to an app picked by the user through a chooser.
     */
    private void shareImages(ArrayList<Uri> imageList) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageList);
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, "Share Image Using"));
    }

    private void hideUiAfterDelay() {
        // Below API 16 only the fullscreen window flag is set, and no listener is installed.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            final View decorView = getWindow().getDecorView();
            final android.support.v7.app.ActionBar actionBar = getSupportActionBar();

            if (!controlsHidden) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                actionBar.hide();
                gooeyMenu.setVisibility(View.GONE);
                hideContainer.setVisibility(View.GONE);
            }

            // Each time the system bars become visible the menu and container are shown, then
            // hidden again 7000 ms later unless controlsHidden is true by then.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Note that system bars will only be "visible" if none of the
                    // LOW_PROFILE, FULLSCREEN, or HIDE_NAVIGATION flags are set.
                    if (visibility == 0) {
                        gooeyMenu.setVisibility(View.VISIBLE);
                        hideContainer.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!controlsHidden) {
                                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                                    actionBar.hide();
                                    gooeyMenu.setVisibility(View.GONE);
                                    hideContainer.setVisibility(View.GONE);
                                }
                            }
                        }, 7000);
                    }
                }
            });
        }
    }

    /**
     * Moves the pending image into the trash folder and records it in the database; the image is
     * not kept for undo.
     */
    private void moveToTrash() {
        if (deletedIndex != -1 && deletedImage != null) {
            deletedIndex = -1;
            File file = new File(deletedImage.path);
            // The nanoTime prefix keeps two trashed files with the same name from colliding, e.g.
            // "photo.jpg" becomes something like "81234567_photo.jpg".
            String timeSubString = System.nanoTime() + "_";
            String filename = timeSubString + file.getName();
            // The entry keeps the original path next to the trash file name.
            TrashEntry entry = new TrashEntry(deletedImage.name, filename, deletedImage.path);
            boolean moved = FileTrashHelpers.FileMover.moveFile(this, file, new File(AppConstants.trashPath + "/" + filename));
            // The entry is inserted only when the file reached the trash. The toast reports the move.
            if (moved) AppDatabase.getInstance(this).trashDao().insert(entry);

            Toast.makeText(GeoTaggedImageViewActivity.this, moved ? "Saved to trash" : "Unable to trash", Toast.LENGTH_SHORT).show();
            deletedImage = null;

        }


    }


    /**
     * Builds an HTML-style text from the file and its image info and shows it in a dialog.
     */
    void showDetails(String imagePath) {
        File trashFile = new File(imagePath);
        ImageInfo info = new FileImageInfo(imagePath);
        // Size is in whole kilobytes by integer division, so a 1500-byte file shows as 1 KB and
        // anything under 1024 bytes as 0 KB.
        String trashFileDetail = "<b>Name:</b> " + trashFile.getName()
                + " <br/><br/><b>Path:</b> " + trashFile.getAbsolutePath()
                + " <br/><br/><b>Size:</b> " + (trashFile.length() / 1024) + " KB"
                + " <br/><br/><b>Width:</b> " + info.getWidth()
                + "<br/><br/><b>Height:</b> " + info.getHeight()
                + "<br/><br/><b>Mime Type:</b> " + info.getMimeType()
                + "<br/><br/><b>Created:</b> " + DateFormatter.formatDate(trashFile.lastModified())
                + "<br/><br/>";
        new SweetAlertDialog(this)
                .setTitleText("Details")
                .setContentText(trashFileDetail)
                .setContentStyle(5, 3)
                .show();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Stops the slideshow so it does not keep posting while the screen is not in front.
        handler.removeCallbacks(slideRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(int pos) {
        // Trace: starting from true, the first tap shows the menu and container and sets the flag
        // false, and the next tap hides them and sets it true.
        gooeyMenu.setVisibility(controlsHidden ? View.VISIBLE : View.GONE);
        hideContainer.setVisibility(controlsHidden ? View.VISIBLE : View.GONE);
        controlsHidden = !controlsHidden;
        // A tap also stops the slideshow.
        if(handler!=null && slideRunnable!=null)
            handler.removeCallbacks(slideRunnable);
    }

    @Override
    public void onMenuOpened() {
        // Setting the flag stops any pending 7000 ms hide from closing the controls while the menu
        // is open.
        controlsHidden = true;
    }

    @Override
    public void onMenuClosed() {
        // Once the menu closes, the flag is cleared and the controls are hidden 7000 ms later
        // through hideUiAfterDelay.
        controlsHidden = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideUiAfterDelay();
            }
        }, 7000);
    }

    @Override
    public void onMenuItemSelected(int id) {
        // With every image deleted there is no current item for the actions to act on.
        if (images.isEmpty()) return;
        // Ids 1 to 5 are set as, details, share, edit and delete; any other id does nothing.
        switch (id) {
            case 1:
                Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                // Passes the current image's file URI to apps that accept ACTION_ATTACH_DATA.
                setAs.setDataAndType(Uri.fromFile(new File(images.get(viewPager.getCurrentItem()).path)), "image/*");
                setAs.putExtra("mimeType", "image/*");
                // Started for a result with request code 200.
                startActivityForResult(Intent.createChooser(setAs, "Set image as"), 200);
                break;

            case 2: //details
                showDetails(images.get(viewPager.getCurrentItem()).path);
                return;

            case 3: //share
                ArrayList<Uri> shareList = new ArrayList<>();
                shareList.add(Uri.fromFile(new File(images.get(viewPager.getCurrentItem()).path)));
                shareImages(shareList);
                return;

            case 4: //edit
                Intent intent = new Intent(GeoTaggedImageViewActivity.this, EditImageActivity.class);
                intent.putExtra("photopath", images.get(viewPager.getCurrentItem()).path);
                startActivity(intent);
                return;

            case 5: //delete



                if (images.size() > 0) {
                    // The confirm dialog's checkbox picks between an undoable delete and a move to
                    // trash.
                    SweetAlertDialog pDialog = new SweetAlertDialog(GeoTaggedImageViewActivity.this, 3);
                    pDialog
                            .setTitleText("Are you sure?")
                            .setContentText("Won't be able to recover this file!")
                            .setCheckboxText("You will be able to recover this file from trash!")
                            .setCancelText("No,cancel plz!")
                            .setConfirmText("Yes,delete it!")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // The first dialog is closed before the "Cancelled!" dialog is
                                    // shown.
                                    sDialog.cancel();
                                    SweetAlertDialog dialog = new SweetAlertDialog(GeoTaggedImageViewActivity.this, 1);
                                    dialog
                                            .setTitleText("Cancelled!")
                                            .setContentText("Your imaginary file is safe.")

                                            .show();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // A removal still waiting on its undo snackbar is made final
                                    // before its fields are taken by this one.
                                    deleteImageFile();
                                    deletedIndex = viewPager.getCurrentItem();
                                    deletedImage = images.get(deletedIndex);
                                    // The removed item stays in deletedImage, so undo, trash or
                                    // the timeout can still reach its path.
                                    images.remove(deletedIndex);
                                    adapter.notifyDataSetChanged();

                                    // With the option unchecked, the deletion waits for the snackbar
                                    // timeout and can be undone. Otherwise the file is moved to
                                    // trash at once.
                                    if (!sDialog.isCheckboxChecked())
                                        showUndoSnackbar(coordinatorRoot);
                                    else
                                        moveToTrash();


                                    // Set before dismissWithAnimation, so the "Deleted!" dialog
                                    // appears only after this dialog has closed.
                                    sDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            SweetAlertDialog dialog = new SweetAlertDialog(GeoTaggedImageViewActivity.this, 2);
                                            dialog
                                                    .setTitleText("Deleted!")
                                                    .setContentText("Your selected file has been deleted!!")
                                                    .show();
                                        }
                                    });
                                    sDialog.dismissWithAnimation();

                                }
                            })
                            .show();
                }
        }
    }
}
