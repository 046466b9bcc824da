// Stand-in for MPAndroidChart's Entry (MPAndroidChart can't be had here).
package com.github.mikephil.charting.data;

/** A value at an x-index. */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    @Override
    public String toString() {
        return "Entry, xIndex: " + xIndex + " val: " + val;
    }
}
