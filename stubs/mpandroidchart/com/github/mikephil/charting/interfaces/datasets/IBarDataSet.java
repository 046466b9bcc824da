// Stand-in for MPAndroidChart's IBarDataSet (MPAndroidChart can't be had here).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}
