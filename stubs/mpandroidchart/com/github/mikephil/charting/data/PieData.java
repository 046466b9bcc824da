// Stand-in for MPAndroidChart's PieData (MPAndroidChart can't be had here).
package com.github.mikephil.charting.data;

import java.util.List;

/** One data set: the slices, labelled by the x values. */
public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, List.of(dataSet));
    }
}
