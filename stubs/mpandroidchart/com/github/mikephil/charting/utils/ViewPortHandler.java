// Stand-in for MPAndroidChart's ViewPortHandler (MPAndroidChart can't be had here).
package com.github.mikephil.charting.utils;

/** The drawing area a formatter may consult; the stand-in draws nothing, so it holds nothing. */
public final class ViewPortHandler {

    private ViewPortHandler() {
    }
}
