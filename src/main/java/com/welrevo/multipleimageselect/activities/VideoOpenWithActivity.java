/*
 * Plays a video that another app sends with a VIEW intent. onCreate inflates the layout. Only when
 * the intent's action is VIEW and its MIME type starts with "video/" does it pass the data URI, as
 * a string, to the player library's fullscreen mode. A back press goes to the player first.
 * Rotation switches the system bars between immersive and status-bar-hidden, and onPause releases
 * the players.
 */
package com.welrevo.multipleimageselect.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.welrevo.multipleimageselect.R;

import hb.xvideoplayer.MxVideoPlayerWidget;
import hb.xvideoplayer.VideoPlayer;
import hb.xvideoplayer.VideoPlayerUtils;

public class VideoOpenWithActivity extends AppCompatActivity {


    MxVideoPlayerWidget videoPlayer;

    @Override
    public void onBackPressed() {
        // the player may consume the back press itself
        if (VideoPlayerUtils.handleBackPress()) {
            return;
        }
        super.onBackPressed();
        // Zero animations on both ends, as in onCreate, so the screen closes without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape hides both the status bar and the navigation bar; the sticky immersive
            // flag lets a swipe show them briefly before they hide again.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            // Other orientations keep the navigation bar and hide only the status bar.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_video_open_with);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        videoPlayer = (MxVideoPlayerWidget) findViewById(R.id.mpw_video_player);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // The null check comes first because getType can return null; any other intent leaves the
        // layout without starting playback.
        if (Intent.ACTION_VIEW.equals(action) && type != null && type.startsWith("video/")) {
            VideoPlayer.startFullscreen(this, VideoPlayer.class, intent.getData().toString(), new Object[]{""});
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoPlayerUtils.releaseAll();
    }

}
