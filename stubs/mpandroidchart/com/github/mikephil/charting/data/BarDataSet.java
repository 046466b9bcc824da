// Stand-in for MPAndroidChart's BarDataSet (MPAndroidChart can't be had here).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    /**
     * Starts at 0 here, where the library starts at 15 percent.
     */
    protected float barSpacePercent;
    protected int barShadowColor;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setBarSpacePercent(float percent) {
        barSpacePercent = percent;
    }

    public void setBarShadowColor(int color) {
        barShadowColor = color;
    }
}
