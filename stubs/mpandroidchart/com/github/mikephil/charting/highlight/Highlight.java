// Stand-in for MPAndroidChart's Highlight (MPAndroidChart can't be had here).
package com.github.mikephil.charting.highlight;

/** A highlighted value: its x-index in a data set. */
public class Highlight {

    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
