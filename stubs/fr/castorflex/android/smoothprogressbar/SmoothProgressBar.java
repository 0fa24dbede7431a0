// Stand-in for SmoothProgressBar: a horizontal indeterminate ProgressBar with the called setters and
// progressive start and stop.
package fr.castorflex.android.smoothprogressbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SmoothProgressBar extends ProgressBar {
    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }

    public void setSmoothProgressDrawableColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
        setProgressTintList(ColorStateList.valueOf(color));
    }

    // the framework's indeterminate drawable runs at its own pace, one way
    public void setSmoothProgressDrawableSpeed(float speed) {
    }

    /**
     * This setting is ignored here, while the library's mirror mode runs the stripes out from the
     * centre both ways.
     */
    public void setSmoothProgressDrawableMirrorMode(boolean mirror) {
    }

    // the bar runs from the start whether or not progressiveStart() is called
    public void setProgressiveStartActivated(boolean activated) {
    }

    // the bar runs
    public void progressiveStart() {
        setIndeterminate(true);
    }

    // the bar stops, empty
    public void progressiveStop() {
        setIndeterminate(false);
        setProgress(0);
    }
}
