// Stand-in for MPAndroidChart's IDataSet (MPAndroidChart can't be had here).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {

    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    List<Integer> getColors();
}
