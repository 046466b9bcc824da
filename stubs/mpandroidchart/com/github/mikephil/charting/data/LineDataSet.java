// Stand-in for MPAndroidChart's LineDataSet (MPAndroidChart can't be had here).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    protected int circleColor;
    protected float circleRadius;
    protected float lineWidth;
    protected int fillAlpha;
    protected int fillColor;
    protected int highLightColor;
    /**
     * Both false by default, unlike the library, which draws circles and their holes unless told
     * not to.
     */
    protected boolean drawCircles;
    protected boolean drawCircleHole;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }
}
