/*
 * Builds a floating menu entirely in code: a vertical column with the item list above a 56dp round
 * button, pinned to the bottom end corner with 16dp margins. The button toggles the list through
 * setOpen, which also turns the plus sign 45 degrees into a cross and tells the listener. Each
 * item is numbered from 1 in label order, and its click closes the list before reporting that
 * number, so onMenuClosed always comes before onMenuItemSelected.
 */
package com.welrevo.multipleimageselect.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A round button in the bottom corner; a tap opens or closes its labelled items, and a tap on
 * item n closes the menu and reports n. The labels come from the layout's android:entries, else
 * the five image items (1 set as, 2 details, 3 share, 4 edit, 5 delete).
 */
public class GooeyMenu extends FrameLayout {

    /**
     * Every callback is optional: with no listener set, the menu still opens and closes.
     */
    public interface GooeyMenuListener {
        void onMenuOpened();

        void onMenuClosed();

        void onMenuItemSelected(int itemNumber);
    }

    /**
     * Their order fixes the numbers 1 to 5 reported to onMenuItemSelected.
     */
    private static final String[] LABELS = {"Set as", "Details", "Share", "Edit", "Delete"};
    /**
     * One opaque fill shared by the button and every item.
     */
    private static final int COLOR = 0xFF3F51B5;

    /**
     * GONE while closed, so the closed menu takes up only the button's space.
     */
    private final LinearLayout items;
    private final TextView button;
    private GooeyMenuListener listener;

    public GooeyMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels: 16 dp at density 2 is 32 pixels.
        float d = getResources().getDisplayMetrics().density;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setGravity(Gravity.CENTER_HORIZONTAL);
        items.setVisibility(GONE);
        // Reads android:entries from the layout tag; the array is recycled only after the labels
        // are copied out.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] labels = a.getTextArray(0);
        a.recycle();
        // No entries in the layout: the five default labels are used.
        if (labels == null) labels = LABELS;
        for (int i = 0; i < labels.length; i++) {
            // A final copy for the listener, one-based: the first label reports 1.
            final int number = i + 1;
            TextView item = new TextView(context);
            item.setText(labels[i]);
            item.setTextColor(Color.WHITE);
            item.setPadding((int) (16 * d), (int) (8 * d), (int) (16 * d), (int) (8 * d));
            // Rounded rectangle with 16dp corners.
            item.setBackground(shape(GradientDrawable.RECTANGLE, 16 * d));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOpen(false);
                    if (listener != null) listener.onMenuItemSelected(number);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = (int) (8 * d);
            items.addView(item, lp);
        }
        button = new TextView(context);
        button.setText("+");
        button.setTextSize(28);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        // An oval in the 56 by 56 dp box is a circle; radius 0 skips the corner setting.
        button.setBackground(shape(GradientDrawable.OVAL, 0));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the current visibility, so the button alone never gets out of step
                // with the list.
                setOpen(items.getVisibility() != VISIBLE);
            }
        });
        column.addView(items, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        column.addView(button, new LinearLayout.LayoutParams((int) (56 * d), (int) (56 * d)));
        // FrameLayout params place the column at the bottom end corner of this view.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        lp.setMargins(0, 0, (int) (16 * d), (int) (16 * d));
        addView(column, lp);
    }

    public void setOnMenuListener(GooeyMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies the listener on every call, even if the list was already in that state.
     */
    private void setOpen(boolean open) {
        items.setVisibility(open ? VISIBLE : GONE);
        button.setRotation(open ? 45 : 0);
        if (listener == null) return;
        if (open) listener.onMenuOpened();
        else listener.onMenuClosed();
    }

    /**
     * Fills a shape of the given kind with COLOR; a radius of 0 or less leaves the corners square.
     */
    private static GradientDrawable shape(int kind, float radius) {
        GradientDrawable g = new GradientDrawable();
        g.setShape(kind);
        g.setColor(COLOR);
        if (radius > 0) g.setCornerRadius(radius);
        return g;
    }
}
