// Stand-in for MPAndroidChart's Chart (MPAndroidChart can't be had here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A chart view that keeps its data and settings and draws nothing: the stand-in has no renderer,
 * so animations and recomputations have nothing to do.
 */
public abstract class Chart<T extends ChartData<?>> extends ViewGroup {

    private T data;
    private final Legend legend = new Legend();
    protected String description;
    protected int descriptionColor;
    protected String noDataTextDescription;
    protected boolean touchEnabled = true;
    protected float dragDecelerationFrictionCoef;
    protected boolean highlightPerTapEnabled = true;
    protected float[] extraOffsets = new float[4];
    protected Highlight[] indicesToHighlight;
    protected OnChartValueSelectedListener selectionListener;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    /**
     * Only stores the data and redraws, where the library's setData also sets up value formatting
     * and calls notifyDataSetChanged.
     */
    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data and the highlights. */
    public void clear() {
        data = null;
        indicesToHighlight = null;
        invalidate();
    }

    /**
     * Does nothing here, where the library recalculates axes, legend and offsets from the data.
     */
    public void notifyDataSetChanged() {
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionColor(int color) {
        descriptionColor = color;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets = new float[] {left, top, right, bottom};
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Highlights the value at the x-index in the data set, without calling the listener. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        highlightValues(new Highlight[] {new Highlight(xIndex, dataSetIndex)});
    }

    /** Null clears the highlights. */
    public void highlightValues(Highlight[] highlights) {
        indicesToHighlight = highlights;
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }
}
