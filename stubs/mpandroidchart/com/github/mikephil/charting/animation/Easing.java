// Stand-in for MPAndroidChart's Easing (MPAndroidChart can't be had here).
package com.github.mikephil.charting.animation;

public final class Easing {

    private Easing() {
    }

    /**
     * Only two of the library's easing options exist here.
     */
    public enum EasingOption {
        EaseInCubic,
        EaseInOutQuad
    }
}
