// Stand-in for MPAndroidChart's XAxis (MPAndroidChart can't be had here).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * Fewer positions than the library has.
     */
    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    protected XAxisPosition position = XAxisPosition.TOP;
    protected int spaceBetweenLabels;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }
}
