// Stand-in for the design library's Snackbar: a bar with a text and an action at the bottom of the nearest suitable parent, dismissed after its duration.
package android.support.design.widget;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;

    /** The snackbar on screen; a new one replaces it. */
    private static Snackbar shown;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private final FrameLayout parent;
    private final LinearLayout bar;
    private final TextView action;
    private final int duration;
    private boolean dismissed;

    private Snackbar(FrameLayout parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        bar = new LinearLayout(parent.getContext());
        bar.setBackgroundColor(0xFF323232);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, 0, 0, 0);
        TextView message = new TextView(parent.getContext());
        message.setText(text);
        message.setTextColor(Color.WHITE);
        message.setPadding(0, pad, 0, pad);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        action = new TextView(parent.getContext());
        action.setTextColor(0xFFFFC107);
        action.setPadding(pad, pad, pad, pad);
        action.setVisibility(View.GONE);
        bar.addView(action);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(findParent(view), text, duration);
    }

    /** The nearest CoordinatorLayout or the activity content above the view. */
    private static FrameLayout findParent(View view) {
        View v = view;
        while (!(v instanceof CoordinatorLayout) && v.getId() != android.R.id.content) {
            v = (View) v.getParent();
        }
        return (FrameLayout) v;
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        action.setText(text);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss(Callback.DISMISS_EVENT_ACTION);
            }
        });
        return this;
    }

    public Snackbar addCallback(Callback callback) {
        callbacks.add(callback);
        return this;
    }

    public Snackbar setCallback(Callback callback) {
        // Adds alongside earlier callbacks, while the library's setCallback first removes the
        // callback set by its previous setCallback call.
        return addCallback(callback);
    }

    public void show() {
        if (shown != null) {
            shown.dismiss(Callback.DISMISS_EVENT_CONSECUTIVE);
        }
        shown = this;
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onShown(Snackbar.this);
                }
            }
        });
        // Only a positive duration in milliseconds times out here, so the library's LENGTH_SHORT
        // (-1) and LENGTH_LONG (0) stay up until replaced or actioned, whereas the library gives
        // them short and long timeouts.
        if (duration > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss(Callback.DISMISS_EVENT_TIMEOUT);
                }
            }, duration);
        }
    }

    private void dismiss(int event) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        parent.removeView(bar);
        shown = null;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onDismissed(this, event);
        }
    }

    public static class Callback {

        public static final int DISMISS_EVENT_ACTION = 1;
        public static final int DISMISS_EVENT_TIMEOUT = 2;
        public static final int DISMISS_EVENT_CONSECUTIVE = 4;

        public void onShown(Snackbar snackbar) {
        }

        public void onDismissed(Snackbar snackbar, int event) {
        }
    }
}
