// Stand-in for MPAndroidChart's Legend (MPAndroidChart can't be had here).
package com.github.mikephil.charting.components;

import java.util.List;

public class Legend extends ComponentBase {

    public enum LegendForm {
        SQUARE,
        LINE
    }

    /**
     * The library offers more forms and positions; only these exist here.
     */
    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    protected LegendForm form = LegendForm.SQUARE;
    protected LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    protected boolean wordWrapEnabled;
    protected List<Integer> customColors;
    protected List<String> customLabels;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setWordWrapEnabled(boolean enabled) {
        wordWrapEnabled = enabled;
    }

    /** Labels the legend with these colours and labels in place of the data sets'. */
    public void setCustom(List<Integer> colors, List<String> labels) {
        customColors = colors;
        customLabels = labels;
    }
}
