// Stand-in for the video player library's MxVideoPlayerWidget: the player placed in layouts.
package hb.xvideoplayer;

import android.content.Context;
import android.util.AttributeSet;

public class MxVideoPlayerWidget extends VideoPlayer {
    public MxVideoPlayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
