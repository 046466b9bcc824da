// Stand-in for MPAndroidChart's YAxis (MPAndroidChart can't be had here).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT,
        RIGHT
    }

    protected final AxisDependency dependency;
    protected float axisMaxValue = Float.NaN;
    protected float axisMinValue = Float.NaN;
    protected boolean drawZeroLine;
    protected int labelCount;
    protected boolean forceLabels;
    protected float spaceTop;
    protected float spaceBottom;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public void setLabelCount(int count, boolean force) {
        // Kept as given, where the library clamps the count to 2–25.
        labelCount = count;
        forceLabels = force;
    }

    /** Space above the highest value, in percent of the axis range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }
}
