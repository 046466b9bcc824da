// Stand-in for MPAndroidChart's ComponentBase (MPAndroidChart can't be had here).
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/** What legends and axes share: whether they show, and their text. */
public abstract class ComponentBase {

    protected boolean enabled = true;
    protected int textColor;
    protected float textSize;
    protected Typeface typeface;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        // Kept as given, unlike the library, which clamps to 6–24 dp and converts to pixels.
        textSize = size;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
