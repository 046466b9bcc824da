// Stand-in for MPAndroidChart's ILineDataSet (MPAndroidChart can't be had here).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
}
