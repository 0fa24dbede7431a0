/*
 * Draws a translucent circle that grows from the touch point over 200 ms, then notifies the
 * listener. dispatchTouchEvent records the down point and calls performClick when the finger lifts
 * inside the bounds; performClick starts the ripple, dispatchDraw redraws it every frame, and the
 * posted complete runnable ends it.
 */
package com.welrevo.multipleimageselect.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** A frame whose tap (or performClick) draws a growing ripple, then tells its complete listener. */
public class RippleView extends FrameLayout {

    public interface OnRippleCompleteListener {
        void onRippleComplete(RippleView rippleView);
    }

    private static final int DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRippleCompleteListener listener;
    /**
     * x of -1 means no touch point, so performClick falls back to the centre.
     */
    private float x = -1, y;
    /**
     * -1 when idle; otherwise the uptime in milliseconds when the ripple began.
     */
    private long start = -1;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            // Clears the touch point so a later performClick from code starts at the centre.
            start = -1;
            x = -1;
            invalidate();
            if (listener != null) listener.onRippleComplete(RippleView.this);
        }
    };

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x40000000);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.listener = listener;
    }

    // Children still get every event; the tap itself is watched here so it works over clickable children.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            x = ev.getX();
            y = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                && ev.getX() >= 0 && ev.getY() >= 0 && ev.getX() <= getWidth() && ev.getY() <= getHeight()) {
            performClick();
        }
        // Always true, so the view keeps getting the gesture's later events even when no child
        // takes the down event.
        return true;
    }

    @Override
    public boolean performClick() {
        // A click during a running ripple neither restarts it nor posts a second completion,
        // though super.performClick still runs.
        if (start < 0) {
            if (x < 0) {
                x = getWidth() / 2f;
                y = getHeight() / 2f;
            }
            start = SystemClock.uptimeMillis();
            invalidate();
            handler.postDelayed(complete, DURATION);
        }
        return super.performClick();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (start < 0) return;
        // f is the elapsed fraction: 100 ms in gives 0.5, a radius of half the diagonal; at f ≥ 1
        // nothing is drawn and the frames stop.
        float f = (SystemClock.uptimeMillis() - start) / (float) DURATION;
        if (f < 1) {
            // Growing to the full diagonal lets a circle from any point cover the whole view.
            canvas.drawCircle(x, y, f * (float) Math.hypot(getWidth(), getHeight()), paint);
            postInvalidateOnAnimation();
        }
    }
}
