/*
 * Full-screen pager for a list of videos passed in the launching intent, opening at a given
 * position, with a floating menu for details, sharing and deletion. The menu, the hide container
 * and the system bars are shown and hidden together, driven by the controlsVisible flag, taps
 * reported by the pager adapter and delayed hide tasks. Deleting a video removes it from the list
 * at once and keeps it in deletedIndex and deletedItem. From there it is restored by the undo
 * snackbar, moved to trash right away, or deleted from disk when the snackbar times out, when a
 * later deletion starts or when the activity is destroyed.
 */
package com.welrevo.multipleimageselect.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.adapter.VideoPagerAdapter;
import com.welrevo.multipleimageselect.listeners.VideoMenuListener;
import com.welrevo.multipleimageselect.models.VideoItem;
import com.welrevo.multipleimageselect.helpers.AppConstants;
import com.welrevo.multipleimageselect.helpers.DateFormatter;
import com.welrevo.multipleimageselect.helpers.FileImageInfo;
import com.welrevo.multipleimageselect.helpers.FileTrashHelpers;
import com.welrevo.multipleimageselect.helpers.GooeyMenu;
import com.welrevo.multipleimageselect.helpers.ImageInfo;
import com.welrevo.multipleimageselect.helpers.SweetAlert.SweetAlertDialog;
import com.welrevo.multipleimageselect.sqliteroom.AppDatabase;
import com.welrevo.multipleimageselect.sqliteroom.model.TrashEntry;

import hb.xvideoplayer.VideoPlayerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the pager adapter's listener for taps and as the menu's listener for item picks and
 * open and close events.
 */
public class VideoViewActivity extends AppCompatActivity implements VideoMenuListener, GooeyMenu.GooeyMenuListener {


    private ViewPager viewPager;

    private CoordinatorLayout coordinatorRoot;

    private GooeyMenu gooeyMenu;

    private Handler handler;

    private ArrayList<VideoItem> videos;

    private VideoPagerAdapter pagerAdapter;

    /**
     * Cleared when an undone deletion is put back, since the reinsertion shifts the list.
     */
    private HashMap<Integer, VideoItem> cachedItems = new HashMap<>();

    private LinearLayout hideContainer;

    /**
     * Tells whether the controls are meant to stay on screen; the delayed hide tasks check it and
     * leave the controls up while it is true.
     */
    boolean controlsVisible = false;

    private int startPosition;

    /**
     * Position the pending deleted video held before removal, or -1 when no deletion is pending;
     * every commit and undo path checks it together with deletedItem.
     */
    private int deletedIndex = -1;

    private VideoItem deletedItem = null;

    private final int hideDelay = 5000;

    private int currentSlide = 0;

    /**
     * Offers undo for 10000 ms. Only a timeout commits the deletion here, so a swipe or a replaced
     * snackbar leaves the file pending until the next deletion or onDestroy.
     */
    private void showUndoSnackbar(View view) {

        Snackbar snackbar = Snackbar.make(view, "Do yo want to undo this action?", 10000);

        snackbar.setAction("Yes", new UndoClickListener());

        snackbar.show();

        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {

            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {

                    deletePendingFile();

                }
            }
        });

    }

    /**
     * Hands the files to the system chooser as a multi-item video share; the menu passes a list
     * holding a single Uri.
     */
    private void shareVideos(ArrayList<Uri> imageUris) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setType("video/*");
        startActivity(Intent.createChooser(intent, "Share Video Using"));
    }

    /**
     * Below API 16 only the window fullscreen flag is set and the controls are left alone. On
     * later versions the status bar, menu and hide container are hidden unless controlsVisible is
     * true, and the listener set on the decor view replaces any set by an earlier call.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            final View decorView = getWindow().getDecorView();

            if (!controlsVisible) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                gooeyMenu.setVisibility(View.GONE);
                hideContainer.setVisibility(View.GONE);
            }

            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // A visibility of 0 means the system bars came back. The controls
                            // return with them and are hidden again 7000 ms later if
                            // controlsVisible is still false by then.
                            if (visibility == 0) {

                                gooeyMenu.setVisibility(View.VISIBLE);
                                hideContainer.setVisibility(View.VISIBLE);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Hide the status bar and the controls again

                                        if (!controlsVisible) {
                                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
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
     * Deletes the pending file from disk. deletedIndex is reset first, so undo no longer applies
     * whatever File.delete returns; the toast reports that result.
     */
    private void deletePendingFile() {
        if (deletedIndex != -1 && deletedItem != null) {
            deletedIndex = -1;
            File imgFile = new File(deletedItem.path);
            boolean deleted = imgFile.delete();
            Toast.makeText(VideoViewActivity.this, (deleted)?"Deleted":"Unable to delete", Toast.LENGTH_SHORT).show();
            deletedItem = null;
        }
    }

    /**
     * Moves the pending file into AppConstants.trashPath under a new name and records the item's
     * name, the trash file name and the original path in a TrashEntry.
     */
    private void moveToTrash() {
        if(deletedIndex!=-1 && deletedItem != null)
        {
            deletedIndex = -1;
            File file = new File(deletedItem.path);
            // For clip.mp4 the trash name has the form <nanoTime>_clip.mp4; the time prefix
            // separates trashed files that share a name.
            String trahPath = System.nanoTime()+"_"+file.getName();
            final TrashEntry trashEntry = new TrashEntry(deletedItem.name, trahPath, deletedItem.path);
            // The row is inserted only once the move has succeeded, and the toast tells which.
            boolean moved = FileTrashHelpers.FileMover.moveFile(VideoViewActivity.this,file,new File(AppConstants.trashPath+"/"+trahPath));
            if (moved) AppDatabase.getInstance(VideoViewActivity.this).trashDao().insert(trashEntry);
            Toast.makeText(VideoViewActivity.this,moved?"Saved to trash":"Unable to trash", Toast.LENGTH_SHORT).show();
            deletedItem = null;
        }
    }

    /**
     * Shows name, path, size, dimensions, mime type and a date in a dialog, using bold labels and
     * line breaks as markup; the Created row is taken from lastModified.
     */
    void showFileDetails(String image){

        File file = new File(image);

        ImageInfo imageInfo = new FileImageInfo(image);

        // Size is whole kilobytes by integer division: a 1536-byte file shows 1 KB and anything
        // under 1024 bytes shows 0 KB.
        final String output =
                "<b>Name:</b> "+file.getName()+" <br/><br/>"+
                        "<b>Path:</b> "+file.getAbsolutePath()+" <br/><br/>"+
                        "<b>Size:</b> "+file.length()/1024+" KB <br/><br/>"+
                        "<b>Width:</b> "+imageInfo.getWidth()+
                        "<br/><br/><b>Height:</b> "+ imageInfo.getHeight()+
                        "<br/><br/><b>Mime Type:</b> "+imageInfo.getMimeType()+
                        "<br/><br/><b>Created:</b> "+ DateFormatter.formatDate(file.lastModified())+"<br/><br/>";





        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this);

        sweetAlertDialog.setTitleText("Details")
                .setContentText(output)
                .setContentStyle(5,3).show();

    }

    /**
     * Puts the pending item back at the position it was removed from and moves the pager to it. It
     * does nothing once the deletion has been committed, because both commit paths reset
     * deletedIndex.
     */
    class UndoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(deletedIndex!=-1 && deletedItem != null)
            {
                videos.add(deletedIndex, deletedItem);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(deletedIndex);
                cachedItems.clear();
                deletedIndex = -1;
                deletedItem = null;

            }
        }
    }

    /**
     * Called from the pager adapter on a tap. With controlsVisible true the menu and container are
     * made visible, otherwise hidden, and the flag is then flipped, so a tap with the flag true
     * leaves it false. Any pending slideshow step is cancelled.
     */
    @Override
    public void onItemClick(int status) {
        if(controlsVisible){
            gooeyMenu.setVisibility(View.VISIBLE);
            hideContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            gooeyMenu.setVisibility(View.GONE);
            hideContainer.setVisibility(View.GONE);
        }
        controlsVisible = !controlsVisible;

        if(handler !=null && slideshowTask !=null)
            handler.removeCallbacks(slideshowTask);
    }

    /**
     * Position 1 shows details, 2 shares and 3 asks to delete the video on the current page; other
     * positions do nothing.
     */
    @Override
    public void onMenuItemSelected(int postion) {
        // Once the last video is deleted, there is none left to act on.
        if (videos.size() == 0) return;
        switch (postion){
            case 1:
                showFileDetails(videos.get(viewPager.getCurrentItem()).path);
                break;
            case 2:
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(Uri.fromFile(new File(videos.get(viewPager.getCurrentItem()).path)));
                shareVideos(uris);
                break;
            case 3:
                if(videos.size()>0)
                        new SweetAlertDialog(this, 3)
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
                            new SweetAlertDialog(VideoViewActivity.this, 1)
                                    .setTitleText("Cancelled!")
                                    .setContentText("Your imaginary file is safe.")
                                    .show();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {

                            // A deletion still waiting on an earlier snackbar is committed first, as
                            // the new snackbar replaces that one.
                            deletePendingFile();
                            // Index and item are captured before removal so that undo can reinsert
                            // at the same place.
                            deletedIndex = viewPager.getCurrentItem();
                            deletedItem = videos.get(deletedIndex);
                            videos.remove(deletedIndex);
                            pagerAdapter.notifyDataSetChanged();

                            // Without the box that promises recovery from trash, deletion waits for
                            // the snackbar. With it, the file goes to trash at once.
                            if (!sDialog.isCheckboxChecked()){
                                showUndoSnackbar(coordinatorRoot);
                            }
                            else {
                                moveToTrash();
                            }

                            // Shows the Deleted! dialog once the confirm dialog is dismissed,
                            // whether the file is pending undo or already in trash.
                            sDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    new SweetAlertDialog(VideoViewActivity.this, 2)
                                            .setTitleText("Deleted!")
                                            .setContentText("Your selected file has been deleted!!")
                                            .show();
                                }
                            });
                            sDialog.dismissWithAnimation();
                        }
                    })
                    .show();
                break;
        }
    }

    @Override
    public void onMenuOpened() {
        controlsVisible = true;
    }

    @Override
    public void onMenuClosed() {
        // Clearing the flag lets hideSystemUi, run 7000 ms later, hide the bars and controls,
        // unless the menu is reopened by then.
        controlsVisible = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSystemUi();
            }
        }, 7000);
    }

 
    /**
     * Runs only through handler; a tap and onPause remove its pending callbacks.
     */
    Runnable slideshowTask = new Runnable()
    {
        @Override
        public void run()
        {

            // Wraps to slide 0 when currentSlide equals pagerAdapter.getCount(); otherwise it advances by
            // one. Each run reposts itself after 5000 ms until its callbacks are removed.
            if(pagerAdapter.getCount() == currentSlide)currentSlide = 0;
            else currentSlide++;

            viewPager.setCurrentItem(currentSlide, true);

            handler.postDelayed(this, 5000);
        }
    };

    @Override
    public void onBackPressed() {
        // The back press is consumed, and the activity stays open, whenever VideoPlayerUtils.handleBackPress() returns true.
        if (VideoPlayerUtils.handleBackPress())
            return;

        // Suppresses the exit animation after the activity finishes, matching the zero transition
        // used on entry.
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape uses sticky immersive mode with both bars hidden and the layout drawn beneath
        // them; portrait only hides the status bar over a full-screen layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION    // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN    // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0,0);

        // The title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view);

        handler = new Handler();

        hideContainer = (LinearLayout) findViewById(R.id.linear_hide_video);
        coordinatorRoot = (CoordinatorLayout) findViewById(R.id.coordinate_root);
        gooeyMenu = (GooeyMenu) findViewById(R.id.gooey_menu);
        gooeyMenu.setOnMenuListener(this);
        // hideSystemUi runs while controlsVisible still holds its initial false, so the controls
        // start hidden; the flag is set true only afterwards.
        hideSystemUi();
        controlsVisible = true;

        // get intent data
        Intent i = getIntent();

        if(i != null) {
            try {
                if (i.hasExtra("videos"))
                    videos = i.getParcelableArrayListExtra("videos");
                // startPosition falls back to -1 when the intent carries no position extra.
                startPosition = i.getIntExtra("position", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        this.viewPager = (ViewPager) findViewById(R.id.viewPager);

        /**
         * pager adapter which will load the videos inside the view pager
         * */

        pagerAdapter = new VideoPagerAdapter(this, videos, this);



        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(startPosition);



    }

    @Override
    protected void onDestroy() {
        // A deletion still waiting on its snackbar is committed here, so leaving the screen before
        // the snackbar ends still deletes the file.
        deletePendingFile();
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Stops slideshow steps and releases the players held by the video player library whenever
        // the activity pauses.
        handler.removeCallbacks(slideshowTask);
        VideoPlayerUtils.releaseAll();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
