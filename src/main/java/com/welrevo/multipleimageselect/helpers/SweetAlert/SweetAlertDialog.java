/*
 * Builds the whole dialog in code as one vertical column: an optional round mark, title, scrolling
 * content, checkbox and a button row. The setters return this for chaining and hide a text part
 * given null. Both buttons go through this dialog's onClick, which runs the matching listener or,
 * with none set, fades out through dismissWithAnimation.
 */
package com.welrevo.multipleimageselect.helpers.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The app's alert: a mark for its type (0 normal, 1 error, 2 success, 3 warning, 6 custom), a
 * title, HTML content, an optional checkbox and confirm/cancel buttons. A button without its own
 * listener closes the dialog.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    /**
     * Used for both the fade and the delay before dismiss, so dismiss happens as the fade ends.
     */
    private static final int ANIM_MS = 150;

    private final LinearLayout root;
    private final TextView titleView;
    private final TextView contentView;
    private final CheckBox checkBox;
    private final Button cancelButton;
    private final Button confirmButton;
    /**
     * Null means a click on that button just closes the dialog.
     */
    private OnSweetClickListener cancelListener;
    private OnSweetClickListener confirmListener;

    public SweetAlertDialog(Context context) {
        // Type 0: no mark above the title.
        this(context, 0);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        // Must come before setContentView, and removes the window's own title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float d = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * d);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        // At least 280 dp wide, or the full screen width if that is narrower.
        root.setMinimumWidth(Math.min((int) (280 * d), context.getResources().getDisplayMetrics().widthPixels));

        // Only types 1, 2 and 3 get a mark; 0, 6 and any other value show none.
        String mark = alertType == 1 ? "\u2715" : alertType == 2 ? "\u2713" : alertType == 3 ? "!" : null;
        if (mark != null) {
            // Every type past 2 that gets here is type 3 and takes the last colour.
            int color = alertType == 1 ? 0xFFF27474 : alertType == 2 ? 0xFFA5DC86 : 0xFFF8BB86;
            TextView markView = new TextView(context);
            markView.setText(mark);
            markView.setTextSize(32);
            markView.setTextColor(color);
            markView.setGravity(Gravity.CENTER);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setStroke((int) (3 * d), color);
            markView.setBackground(circle);
            root.addView(markView, new LinearLayout.LayoutParams((int) (64 * d), (int) (64 * d)));
        }
        titleView = new TextView(context);
        titleView.setTextSize(22);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, pad / 2, 0, pad / 2);
        // Hidden until setTitleText gets a non-null text.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);
        contentView = new TextView(context);
        contentView.setTextSize(16);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setGravity(Gravity.CENTER);
        contentView.setVisibility(View.GONE);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(contentView);
        // Weight 1 gives the scroll view the spare height in the column.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        checkBox = new CheckBox(context);
        checkBox.setVisibility(View.GONE);
        root.addView(checkBox);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        buttons.setPadding(0, pad, 0, 0);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        // Hidden until showCancelButton(true); setCancelText alone doesn't show it.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
        buttons.addView(cancelButton);
        confirmButton = new Button(context);
        // Default labels are the platform's OK and Cancel strings.
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(this);
        buttons.addView(confirmButton);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        // Content is parsed as HTML, so tags such as <br> and <b> format it.
        contentView.setText(text == null ? null : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        contentView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    // Extra line spacing in dp and the gravity of the content text (the details dialogs pass 5, LEFT).
    public SweetAlertDialog setContentStyle(int lineSpacingDp, int gravity) {
        // Converts dp to pixels: 5 dp at density 2 adds 10 pixels between lines, with the
        // multiplier kept at 1.
        contentView.setLineSpacing(lineSpacingDp * getContext().getResources().getDisplayMetrics().density, 1f);
        contentView.setGravity(gravity);
        return this;
    }

    public SweetAlertDialog setCheckboxText(String text) {
        checkBox.setText(text);
        checkBox.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public boolean isCheckboxChecked() {
        // Read by callers once a button is clicked, before the dialog is gone.
        return checkBox.isChecked();
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    /** Fades the dialog out, then dismisses it (so its dismiss listener runs after the animation). */
    public void dismissWithAnimation() {
        // Only the content column fades and shrinks; the window closes when the delayed dismiss
        // runs.
        root.animate().alpha(0f).scaleX(0.9f).scaleY(0.9f).setDuration(ANIM_MS);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, ANIM_MS);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are registered, so any view but confirm is the cancel button.
        OnSweetClickListener listener = v == confirmButton ? confirmListener : cancelListener;
        if (listener != null) listener.onClick(this);
        else dismissWithAnimation();
    }
}
