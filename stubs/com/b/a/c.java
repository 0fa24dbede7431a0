// Stand-in for TapTargetView's TapTargetSequence: shows each target over the activity in turn, with its title and
// description; a tap moves on (a tap off the target of a cancelable one cancels); the listener hears each step and the end.
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class c {
    private final Activity activity;
    private final LinkedList<b> targets = new LinkedList<>();
    private a_2 listener;

    public c(Activity activity) {
        this.activity = activity;
    }

    // targets
    public c a(List<b> list) {
        targets.addAll(list);
        return this;
    }

    // listener
    public c a(a_2 listener) {
        this.listener = listener;
        return this;
    }

    // start
    public void a() {
        showNext();
    }

    private void showNext() {
        b target = targets.poll();
        if (target == null) {
            // The listener is called with no null check, so a sequence started without one fails
            // at its end, whereas TapTargetView skips a missing listener.
            listener.a();
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(new Overlay(activity, target), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void tapped(Overlay overlay, boolean onTarget) {
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        // A tap off a target that is not cancelable still moves on, reported as not clicked,
        // whereas in TapTargetView such a tap does nothing.
        if (!onTarget && overlay.target.cancelable) {
            listener.a(overlay.target);
            return;
        }
        listener.a(overlay.target, onTarget);
        showNext();
    }

    /** Hears the sequence: a() at the end, a(target, clicked) after each step, a(target) when cancelled. */
    public interface a_2 {
        void a();

        void a(b lastTarget, boolean targetClicked);

        void a(b lastTarget);
    }

    /** Dims the screen and draws the circles round the target, with the texts beside it. */
    private class Overlay extends FrameLayout {
        final b target;
        private final LinearLayout texts;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float cx, cy, outerRadius, lastX = -1, lastY = -1;

        Overlay(Context context, final b target) {
            super(context);
            this.target = target;
            setWillNotDraw(false);
            setClickable(true);
            texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            int pad = dp(24);
            texts.setPadding(pad, 0, pad, 0);
            addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            texts.addView(text(target.title, target.titleTextSize, target.titleTextColor));
            texts.addView(text(target.description, target.descriptionTextSize, target.descriptionTextColor));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapped(Overlay.this, Math.hypot(lastX - cx, lastY - cy) <= dp(target.targetRadius));
                }
            });
        }

        private TextView text(CharSequence s, int sp, int colorRes) {
            TextView t = new TextView(getContext());
            t.setText(s);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            t.setTextColor(getContext().getColor(colorRes));
            t.setTypeface(target.typeface);
            return t;
        }

        private int dp(int v) {
            return Math.round(v * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
            super.onLayout(changed, l, t, r, bottom);
            int[] at = new int[2], me = new int[2];
            target.view.getLocationInWindow(at);
            getLocationInWindow(me);
            cx = at[0] - me[0] + target.view.getWidth() / 2f;
            cy = at[1] - me[1] + target.view.getHeight() / 2f;
            int radius = dp(target.targetRadius), h = texts.getMeasuredHeight();
            // texts below a target in the upper half, above one in the lower half
            int top = cy < getHeight() / 2f ? (int) cy + radius + dp(16) : (int) cy - radius - dp(16) - h;
            texts.layout(0, top, texts.getMeasuredWidth(), top + h);
            float dy = Math.max(Math.abs(top - cy), Math.abs(top + h - cy));
            float dx = Math.max(cx, getWidth() - cx);
            outerRadius = (float) Math.hypot(dx, dy) + dp(16);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            lastX = e.getX();
            lastY = e.getY();
            return super.onTouchEvent(e);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Context ctx = getContext();
            int dim = ctx.getColor(target.dimColor);
            canvas.drawColor(Color.argb(77, Color.red(dim), Color.green(dim), Color.blue(dim)));
            int outer = ctx.getColor(target.outerCircleColor);
            paint.setColor(outer);
            paint.setAlpha((int) (255 * target.outerCircleAlpha));
            if (target.drawShadow) paint.setShadowLayer(dp(8), 0, dp(4), 0x80000000);
            canvas.drawCircle(cx, cy, outerRadius, paint);
            paint.clearShadowLayer();
            int radius = dp(target.targetRadius);
            if (!target.transparentTarget) {
                paint.setColor(ctx.getColor(target.targetCircleColor));
                canvas.drawCircle(cx, cy, radius, paint);
            }
            // An icon must be set here, whereas TapTargetView simply draws none when it is
            // missing.
            Drawable icon = target.icon.mutate();
            if (target.tintTarget) icon.setTint(outer);
            int half = radius / 2;
            icon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            icon.draw(canvas);
        }
    }
}
