// Stand-in for MPAndroidChart's PieDataSet (MPAndroidChart can't be had here).
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    protected float sliceSpace;
    protected float selectionShift;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setSliceSpace(float degrees) {
        // Kept as given, where the library clamps to 0–20 and converts to pixels.
        sliceSpace = degrees;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }
}
