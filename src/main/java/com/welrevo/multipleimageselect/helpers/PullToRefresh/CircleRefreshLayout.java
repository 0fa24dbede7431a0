/*
 * Turns vertical drags into a pull offset that moves the first child down and sizes a circle drawn
 * above it. onInterceptTouchEvent claims a gesture once it moves down past the touch slop while
 * the child is scrolled to its top; onTouchEvent then halves the drag distance into pull, capped
 * at twice the threshold. Releasing at or past the 64dp threshold sets refreshing, which holds
 * pull at the threshold and blocks new pulls until finishRefreshing resets it.
 */
package com.welrevo.multipleimageselect.helpers.PullToRefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull to refresh around one scrolling child: a downward drag while the child is at its top pulls
 * it down under a circle; released past the threshold it stays there and onRefresh is called
 * until finishRefreshing.
 */
public class CircleRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefreshComplete();

        void onRefresh();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    /**
     * In pixels: 64 dp, for example 192 pixels at density 3.
     */
    private final float threshold;
    private OnRefreshListener listener;
    /**
     * startY is the y of the gesture's down event; pull is the current downward offset in pixels.
     */
    private float startY, pull;
    /**
     * dragging: this layout owns the current gesture. refreshing: released past the threshold and
     * not yet finished.
     */
    private boolean dragging, refreshing;

    public CircleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        threshold = 64 * d;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setColor(0xFF3F51B5);
        ring.setColor(0xFFFFFFFF);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3 * d);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Also cancels a pull in progress; onRefreshComplete fires only if a refresh was running, so a
     * second call reports nothing.
     */
    public void finishRefreshing() {
        boolean wasRefreshing = refreshing;
        refreshing = false;
        setPull(0);
        if (wasRefreshing && listener != null) listener.onRefreshComplete();
    }

    private void setPull(float value) {
        pull = value;
        // Only the first child moves; the circle is drawn in the gap it leaves.
        if (getChildCount() > 0) getChildAt(0).setTranslationY(value);
        invalidate();
    }

    private boolean childAtTop() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        // No child counts as being at the top; canScrollVertically(-1) false means the child can't
        // scroll further up.
        return child == null || !child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded here because a child may consume the down event, and then onTouchEvent
            // never sees it.
            startY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && ev.getY() - startY > touchSlop && childAtTop()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, from 0 to 2 × threshold: at density 2 (threshold 128),
                // a 200-pixel drag gives 100, short of the threshold; 300 gives 150, past it;
                // anything beyond 512 stops at 256.
                if (!refreshing && childAtTop()) setPull(Math.min(2 * threshold, Math.max(0, (ev.getY() - startY) / 2)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (refreshing) return true;
                // A cancelled gesture never starts a refresh, even past the threshold.
                if (pull >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    // Settles at exactly the threshold height while refreshing.
                    setPull(threshold);
                    if (listener != null) listener.onRefresh();
                } else {
                    setPull(0);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pull <= 0) return;
        // The radius follows pull up to threshold / 4 (16 dp), centred halfway down the gap above
        // the child.
        float r = Math.min(pull, threshold) / 4;
        float cx = getWidth() / 2f, cy = pull / 2;
        canvas.drawCircle(cx, cy, r, paint);
        // While refreshing, a white three-quarter arc starting at the top sits inside the circle.
        if (refreshing) canvas.drawArc(cx - r / 2, cy - r / 2, cx + r / 2, cy + r / 2, -90, 270, false, ring);
    }
}
