// Stand-in for the video player library's VideoPlayerUtils: back-press handling and releasing the players.
package hb.xvideoplayer;

import android.view.ViewGroup;

import java.util.ArrayList;

public class VideoPlayerUtils {
    /** Closes the full-screen player if one is open; true when it did. */
    public static boolean handleBackPress() {
        VideoPlayer player = VideoPlayer.fullscreen;
        if (player == null) return false;
        VideoPlayer.fullscreen = null;
        player.release();
        ((ViewGroup) player.getParent()).removeView(player);
        return true;
    }

    /** Stops every player that has played. */
    public static void releaseAll() {
        for (VideoPlayer player : new ArrayList<>(VideoPlayer.playing)) player.release();
    }
}
