// Stand-in for TapTargetView's TapTarget: a view to point at, its title and description, and how they look.
package com.b.a;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class b {
    final View view;
    final CharSequence title, description;
    int outerCircleColor, targetCircleColor, titleTextColor, descriptionTextColor, dimColor;
    float outerCircleAlpha;
    int titleTextSize, descriptionTextSize, targetRadius;
    Typeface typeface;
    boolean drawShadow, cancelable, tintTarget, transparentTarget;
    Drawable icon;

    /**
     * Unlike TapTarget, this stub accepts a null title and leaves every field at zero, false or
     * null rather than the library's preset defaults, such as cancelable being true.
     */
    private b(View view, CharSequence title, CharSequence description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    // forView
    public static b a(View view, CharSequence title, CharSequence description) {
        return new b(view, title, description);
    }

    // outerCircleColor (color resource)
    public b a(int colorRes) {
        outerCircleColor = colorRes;
        return this;
    }

    // outerCircleAlpha
    public b a(float alpha) {
        // Any alpha is stored as given; TapTarget throws IllegalArgumentException for values
        // outside 0 to 1.
        outerCircleAlpha = alpha;
        return this;
    }

    // targetCircleColor
    public b b(int colorRes) {
        targetCircleColor = colorRes;
        return this;
    }

    // textColor: title and description
    public b c(int colorRes) {
        titleTextColor = colorRes;
        descriptionTextColor = colorRes;
        return this;
    }

    // titleTextColor
    public b d(int colorRes) {
        titleTextColor = colorRes;
        return this;
    }

    // descriptionTextColor
    public b e(int colorRes) {
        descriptionTextColor = colorRes;
        return this;
    }

    // titleTextSize (sp)
    public b f(int sp) {
        titleTextSize = sp;
        return this;
    }

    // descriptionTextSize (sp)
    public b g(int sp) {
        descriptionTextSize = sp;
        return this;
    }

    // dimColor
    public b h(int colorRes) {
        dimColor = colorRes;
        return this;
    }

    // targetRadius (dp)
    public b i(int dp) {
        targetRadius = dp;
        return this;
    }

    // textTypeface
    public b a(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    // transparentTarget
    public b a(boolean transparent) {
        transparentTarget = transparent;
        return this;
    }

    // drawShadow
    public b b(boolean shadow) {
        drawShadow = shadow;
        return this;
    }

    // cancelable
    public b c(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    // tintTarget
    public b d(boolean tint) {
        tintTarget = tint;
        return this;
    }

    // icon
    public b a(Drawable icon) {
        this.icon = icon;
        return this;
    }
}
