/*
 * Turns one- and two-finger touches on an ImageView into pan and pinch-zoom changes of its image
 * matrix. The first down copies the view's fitted matrix, switches the view to the MATRIX scale
 * type and records the fitted scale as the zoom floor. Each move rebuilds the matrix from a
 * snapshot taken when the gesture or pinch began, then pushes it to the view. A release that never
 * panned or pinched counts as a tap.
 */
package com.welrevo.multipleimageselect.helpers.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.welrevo.multipleimageselect.listeners.VideoMenuListener;

/**
 * Pinch zoom (1x to 5x of the fitted size) and drag pan of an ImageView through its image Matrix.
 * A tap without movement goes to the item click listener, or to the view's performClick when none
 * is set.
 */
public class PanZoomTouchListener implements View.OnTouchListener {

    private static final int NONE = 0, DRAG = 1, ZOOM = 2;
    private static final float MAX_ZOOM = 5f;

    private final int touchSlop;
    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private final PointF down = new PointF();
    private final PointF mid = new PointF();
    private final float[] values = new float[9];
    private float startDistance;
    /**
     * Set from the first down on a non-MATRIX view and -1 otherwise; the zoom clamp is skipped
     * while it is not positive, so zoom is then unlimited.
     */
    private float baseScale = -1;
    private int mode = NONE;
    private boolean moved;
    private VideoMenuListener itemClickListener;

    public PanZoomTouchListener(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setItemClickListener(VideoMenuListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first touch takes over the fitted matrix the scale type gave the image.
                matrix.set(imageView.getImageMatrix());
                // Only the first gesture finds a non-MATRIX scale type, so later gestures keep the
                // original floor and continue from the current matrix.
                if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                    matrix.getValues(values);
                    baseScale = values[Matrix.MSCALE_X];
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    imageView.setImageMatrix(matrix);
                }
                startMatrix.set(matrix);
                down.set(event.getX(), event.getY());
                mode = DRAG;
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                // A spacing of 10 px or less is ignored so the later division by startDistance
                // cannot blow up; the gesture then stays in DRAG.
                if (startDistance > 10f) {
                    startMatrix.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float dx = event.getX() - down.x, dy = event.getY() - down.y;
                    // dx and dy are totals since ACTION_DOWN, applied to startMatrix. With a 16 px
                    // slop, (10, 10) is 14.1 px and is ignored; (12, 12) is 17 px and starts
                    // panning, and from then on every move pans.
                    if (moved || Math.hypot(dx, dy) > touchSlop) {
                        moved = true;
                        matrix.set(startMatrix);
                        matrix.postTranslate(dx, dy);
                    }
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    float scale = distance(event) / startDistance;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                    matrix.getValues(values);
                    float current = values[Matrix.MSCALE_X];
                    // Example: baseScale 0.5 allows 0.5 to 2.5; a pinch that yields 3.0 is
                    // rescaled by 2.5 / 3.0 about the same midpoint, ending at 2.5.
                    float clamped = Math.max(baseScale, Math.min(baseScale * MAX_ZOOM, current));
                    if (baseScale > 0 && clamped != current) {
                        matrix.postScale(clamped / current, clamped / current, mid.x, mid.y);
                    }
                }
                imageView.setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    if (itemClickListener != null) itemClickListener.onItemClick(0);
                    else view.performClick();
                }
                mode = NONE;
                break;
            // Lifting any one finger ends the gesture, so the remaining finger does not pan until
            // a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Consuming every event keeps the whole stream coming here, which is why a tap has to call
        // performClick itself.
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
