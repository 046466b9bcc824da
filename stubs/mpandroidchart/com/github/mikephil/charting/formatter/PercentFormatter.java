// Stand-in for MPAndroidChart's PercentFormatter (MPAndroidChart can't be had here).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

/** Writes a value as a percentage with one decimal: 25 becomes "25.0 %". */
public class PercentFormatter implements ValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
            ViewPortHandler viewPortHandler) {
        // Unlike the library's formatter, no thousands separators are written.
        return String.format(Locale.getDefault(), "%.1f %%", value);
    }
}
