// Stand-in for the video player library's base player: a FrameLayout around android.widget.VideoView with a title
// and a play/pause button; it can also open full screen over an activity.
package hb.xvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayer extends FrameLayout {
    // players that have started playing, released together by VideoPlayerUtils.releaseAll
    static final List<VideoPlayer> playing = new ArrayList<>();
    static VideoPlayer fullscreen;

    final VideoView videoView;
    final TextView titleView;
    final ImageView playButton;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(16, 16, 16, 16);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) pause();
                else start();
            }
        });
        videoView.setOnCompletionListener(mp -> release());
    }

    // the first object is the title
    public void setUp(String path, int screen, Object... objects) {
        release();
        videoView.setVideoPath(path);
        titleView.setText(objects[0].toString());
    }

    void start() {
        videoView.start();
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        if (!playing.contains(this)) playing.add(this);
    }

    void pause() {
        videoView.pause();
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    void release() {
        videoView.stopPlayback();
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playing.remove(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fullscreen == this) fullscreen = null;
        release();
    }

    /** Opens a player over the whole activity and plays the path. */
    public static void startFullscreen(Context context, Class<? extends VideoPlayer> playerClass, String path,
                                       Object... objects) {
        // playerClass is ignored and a plain VideoPlayer is always built, while the library
        // creates the class it is given.
        VideoPlayer player = new VideoPlayer(context);
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        content.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        player.setUp(path, 2, objects);
        fullscreen = player;
        player.start();
    }
}
