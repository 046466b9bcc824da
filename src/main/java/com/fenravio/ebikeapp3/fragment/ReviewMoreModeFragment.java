/*
 * Shows one finished ride: text fields for distance, elapsed time, averages and elevation gain,
 * plus five charts. One line chart overlays elevation with the selected speed, cadence and
 * human-power series per sample; two bar charts show the speed and cadence distributions; two
 * horizontal bar charts show the assist-level and mode distributions. The host must call the
 * setters before onCreateView, because that method reads the stored fields once to fill the text
 * views and build every chart. pointDatas and rideDatas are read as parallel lists: one index
 * selects the line-chart x position, the seek bar progress and the element of both lists. Chart
 * taps and seek bar moves both go through doValueSelect, which rewrites the custom legend.
 * onRideDataSelectDone rebuilds the line chart with a new series selection.
 */
package com.fenravio.ebikeapp3.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.PointBean;
import com.fenravio.ebikeapp3.db.bean.RideDataBean;
import com.fenravio.ebikeapp3.fragment.dialog.RideDataSelectDialogFragment;
import com.fenravio.ebikeapp3.module.util.Util;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class ReviewMoreModeFragment extends Fragment {
    private static final String TAG = "ReviewMoreModeFragment";

    private View distanceView;
    private View spendTimeView;
    private View avgCadenceView;
    private View avgSpeedView;
    private View avgPowerView;

    private LineChart complexChart;
    private BarChart speedChart;
    private BarChart cadenceChart;
    private ImageView settingButton;

    private TextView distanceTv;
    private TextView spendTimeTv;
    private TextView avgCadenceTv;
    private TextView avgSpeedTv;
    private TextView avgPowerTv;
    private TextView avgSpeedUnit;
    private TextView distanceUnit;
    private TextView elevGainTv;

    private SeekBar seekBar;

    private int cadenceColor;
    private int speedColor;
    private int hpowerColor;
    private int elevColor;

    private String spendTime;
    private double distance;
    private double avgCadence;
    private double avgSpeed;
    private double avgPower;
    private double maxCadence;
    private double maxHPower;
    private double maxSpeed;
    private double maxElev;
    private double elevGain;

    /**
     * Per-bucket shares shown as percentages by the bar formatters; speed bucket i spans i*5 to
     * (i+1)*5 and cadence bucket i spans i*10 to (i+1)*10.
     */
    private double[] speedQuantity;
    private double[] cadenceQuantity;
    /**
     * Read by fixed index when the horizontal charts are built, so pse0ModeQuantity needs at least
     * 4 entries and levelQuantity at least 5; hasData also sums them, so neither may be null.
     */
    private int[] pse0ModeQuantity;
    private int[] levelQuantity;

    /**
     * Largest maximum among the currently selected ride series; initComplexChart uses it to scale
     * the left axis.
     */
    private float rideDataMaxValue;

    private List<Bean> pointDatas;
    private List<Bean> rideDatas;

    /**
     * Elevation is always element 0, followed by the selected series in the order speed, cadence,
     * power; setupLegendContent builds its labels in the same order so colors line up.
     */
    private ArrayList<ILineDataSet> mLineDataSets;

    /**
     * These labels name the line and bar data sets and also prefix the legend texts built in
     * setupLegendContent.
     */
    public final String cadenceLabel = "cadence";
    public final String speedLabel = "speed";
    public final String hpowerLabel = "human power";
    public final String elevLabel = "elevation";

    private HorizontalBarChart pse0Chart;
    private HorizontalBarChart levelChart;

    /**
     * Current series selection; setupLegendContent reads these flags, onSettingButtonClick passes
     * them to the dialog, and onRideDataSelectDone replaces them.
     */
    private boolean checkSpeed = true;
    private boolean checkCadence = true;
    private boolean checkHumanPower = true;

    /**
     * Rebuilt from the sample lists on every initComplexChart call, including for series that are
     * not selected.
     */
    private LineDataSet speedSet;
    private LineDataSet cadenceSet;
    private LineDataSet hPowerSet;

    /**
     * Builds a bucket label from its index and width, e.g. offset 3 and incremental 5 give
     * "15-20".
     */
    private String createDisplayName(int offset, int incremental) {
        return offset * incremental + "-" + (offset + 1) * incremental;
    }

    /**
     * Reads the sample at the given x index from both lists and shows its values in the legend. It
     * returns early on an empty point list, and rideDatas must be at least as long as pointDatas.
     * Values are truncated to int: when not metric, 25 km/h becomes 25 * 0.621 = 15.525, shown as
     * 15.
     */
    private void doValueSelect(int index) {
        if (pointDatas.size() == 0)
            return;

        RideDataBean bean = (RideDataBean) rideDatas.get(index);
        int speed = (int) (Util.isMetric(getContext()) ? bean.getSpeed() : bean.getSpeed() * 0.621);
        int cadence = bean.getCadence();
        int hpower = (int) (bean.getHpower());
        int elev = (int) (((PointBean)pointDatas.get(index)).getElevation());
        Log.d(TAG, "onValueSelected elev = " + elev + " speed = " + speed + " cadence = " +
                cadence + " hpower = " + hpower);
        setupLegendContent(speed, cadence, hpower, elev);
    }

    /**
     * Seeded with the first elevation rather than zero so an all-negative list still yields its
     * true maximum; an empty list returns 0.
     */
    private double findMaxElev(List<Bean> datas) {
        double maxElev;
        if (datas.size() == 0)
            return 0;

        PointBean pointBean = (PointBean) datas.get(0);
        maxElev = pointBean.getElevation();
        for (Bean bean : datas) {
            PointBean bean1 = (PointBean) bean;
            if (bean1.getElevation() > maxElev)
                maxElev = bean1.getElevation();
        }
        return maxElev;
    }

    /**
     * Same seeding as findMaxElev; the <= comparison only reassigns equal values, so the result is
     * the smallest elevation, or 0 for an empty list.
     */
    private double findMinElev(List<Bean> datas) {
        double minElev;
        if (datas.size() == 0)
            return 0;

        PointBean pointBean = (PointBean) datas.get(0);
        minElev = pointBean.getElevation();
        for (Bean bean : datas) {
            PointBean pointBean1 = (PointBean) bean;
            if (pointBean1.getElevation() <= minElev) {
                minElev = pointBean1.getElevation();
            }
        }
        return minElev;
    }

    /**
     * Builds 20 cadence buckets of width 10, labelled "0-10" through "190-200", with each bucket's
     * index as its x index. A null or empty array skips every iteration and yields an empty data
     * set. A non-empty array needs at least 20 entries, because the loop bound is fixed.
     */
    private BarData generateCadenceData() {
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        int interval = 10;

        for (int i = 0; i < 20; i++) {
            if(cadenceQuantity == null || cadenceQuantity.length <= 0) {
                Log.e(TAG, "cadenceQuantity = " + cadenceQuantity + " length = " + (cadenceQuantity == null ? 0 : cadenceQuantity.length));
                continue;
            }

            double val = cadenceQuantity[i];
            entries.add(new BarEntry((float) val, i));
            xVals.add(createDisplayName(i, interval));
        }

        BarDataSet set = new BarDataSet(entries, cadenceLabel);
        set.setBarSpacePercent(20f);
        set.setBarShadowColor(Color.rgb(203, 203, 203));
        set.setDrawValues(true);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(9f);

        // Zero-height bars get an empty label so empty buckets stay unlabelled; positive values
        // are formatted through Util.formatDecimal with a "%" suffix.
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                if (value > 0)
                    return Util.formatDecimal(value, 1) + "%";
                return "";
            }
        });

        return data;
    }

    /**
     * The bucket count follows the array length and the width is 5, e.g. 12 entries give labels
     * "0-5" through "55-60". A null array makes the loop bound 0, so the body never runs.
     */
    private BarData generateSpeedData() {
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        int interval = 5;

        for (int i = 0; i < (speedQuantity == null ? 0 : speedQuantity.length); i++) {
            if(speedQuantity == null || speedQuantity.length <= 0) {
                Log.e(TAG, "speedQuantity = " + speedQuantity + " length = " + speedQuantity.length);
                continue;
            }

            double val = speedQuantity[i];
            entries.add(new BarEntry((float) val, i));
            xVals.add(createDisplayName(i, interval));
        }

        BarDataSet set = new BarDataSet(entries, speedLabel);
        set.setBarSpacePercent(20f);
        set.setBarShadowColor(Color.rgb(203, 203, 203));
        set.setDrawValues(true);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(9f);

        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                if(value > 0)
                    return Util.formatDecimal(value, 1) + "%";
                return "";
            }
        });

        return data;
    }

    /**
     * Five entries at x indices 0 to 4, which must match the five labels from getLevelXAxisValues
     * in the same order.
     */
    private ArrayList<IBarDataSet> getLevelDataSet() {
        ArrayList<BarEntry> yVals = new ArrayList<>();
        yVals.add(new BarEntry(levelQuantity[0], 0));
        yVals.add(new BarEntry(levelQuantity[1], 1));
        yVals.add(new BarEntry(levelQuantity[2], 2));
        yVals.add(new BarEntry(levelQuantity[3], 3));
        yVals.add(new BarEntry(levelQuantity[4], 4));

        BarDataSet set = new BarDataSet(yVals, "assist-level");
        set.setBarSpacePercent(20f);
        set.setBarShadowColor(Color.rgb(203, 203, 203));

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        return dataSets;
    }

    /**
     * Axis labels for assist levels; position k labels the entry built from levelQuantity[k].
     */
    private ArrayList<String> getLevelXAxisValues() {
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("0");
        xVals.add("1");
        xVals.add("2");
        xVals.add("3");
        xVals.add("S");
        return xVals;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_review_more, container, false);

        distanceView = view.findViewById(R.id.frm_distance);
        spendTimeView = view.findViewById(R.id.frm_spend_time);
        avgCadenceView = view.findViewById(R.id.frm_avg_cadence);
        avgSpeedView = view.findViewById(R.id.frm_avg_speed);
        avgPowerView = view.findViewById(R.id.frm_avg_power);

        distanceTv = (TextView) view.findViewById(R.id.frm_distance_value);
        spendTimeTv = (TextView) view.findViewById(R.id.frm_spend_time_value);
        avgCadenceTv = (TextView) view.findViewById(R.id.frm_avg_cadence_value);
        avgSpeedTv = (TextView) view.findViewById(R.id.frm_avg_speed_value);
        avgPowerTv = (TextView) view.findViewById(R.id.frm_avg_power_value);
        elevGainTv = (TextView) view.findViewById(R.id.frm_elev_gain_value);
        distanceUnit = (TextView) view.findViewById(R.id.frm_distance_unit);
        // The unit labels are fixed once when the view is created; the value fields use the same
        // Util.isMetric check so units and numbers agree.
        distanceUnit.setText(Util.isMetric(getContext()) ? "km" : "miles");
        avgSpeedUnit = (TextView) view.findViewById(R.id.frm_avg_speed_unit);
        avgSpeedUnit.setText(!Util.isMetric(getContext()) ? "mph" : "km/h");

        complexChart = (LineChart) view.findViewById(R.id.frm_chart0);
        speedChart = (BarChart) view.findViewById(R.id.frm_chart1);
        cadenceChart = (BarChart) view.findViewById(R.id.frm_chart2);
        levelChart = (HorizontalBarChart) view.findViewById(R.id.frm_chart3);
        pse0Chart = (HorizontalBarChart) view.findViewById(R.id.frm_chart4);
        seekBar = (SeekBar) view.findViewById(R.id.frm_seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onSeekBarProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        settingButton = (ImageView) view.findViewById(R.id.frm_chart0_setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingButtonClick();
            }
        });

        // The colors must be assigned before initComplexChart runs, because the line sets and the
        // custom legend both read these fields.
        cadenceColor = getResources().getColor(android.R.color.holo_green_light);
        speedColor = getResources().getColor(android.R.color.holo_blue_light);
        hpowerColor = getResources().getColor(android.R.color.holo_orange_light);
        elevColor = Color.RED;

        // Pushes the values stored by the setters into the text views; values not set before this
        // point show as the field defaults.
        updateElevationGain(elevGain);
        updateDistance(distance);
        updateSpendTime(spendTime);
        updateAvgCadence(avgCadence);
        updateAvgPower(avgPower);
        updateAvgSpeed(avgSpeed);

        initComplexChart(checkSpeed, checkCadence, checkHumanPower);
        initSpeedChart();
        initCadenceChart();
        // Both horizontal charts are built before the hasData checks, so their arrays are indexed
        // even when they are later hidden.
        initHorizontalChart(levelChart, "assist-level distribution", getLevelDataSet(), getLevelXAxisValues());
        initHorizontalChart(pse0Chart, "mode distribution", getPSE0DataSet(), getPSE0XAxisValues());

        // A chart is hidden only when its counts sum to zero or less.
        if (!hasData(levelQuantity))
            levelChart.setVisibility(View.GONE);

        if (!hasData(pse0ModeQuantity))
            pse0Chart.setVisibility(View.GONE);

        return view;
    }

    /**
     * Sums all counts, e.g. {0,0,0,0} gives false and {0,3,0,0} gives true; an empty array sums to
     * 0 and gives false.
     */
    private boolean hasData(int[] array) {
        int i = 0;
        for (int aQuantity : array)
            i += aQuantity;
        return i <= 0 ? false : true;
    }

    /**
     * Bars sit on a bottom x axis; the left axis shows 5 labels with 15 percent headroom above the
     * tallest bar, and the chart animates upward over 700 ms.
     */
    private void initCadenceChart() {
        BarData data = generateCadenceData();
        data.setValueTextColor(Color.WHITE);

        cadenceChart.setDescription("cadence distribution");
        cadenceChart.setDescriptionColor(Color.GRAY);
        cadenceChart.setDrawGridBackground(false);
        cadenceChart.getLegend().setTextColor(Color.WHITE);

        XAxis xAxis = cadenceChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);

        YAxis leftAxis = cadenceChart.getAxisLeft();
        cadenceChart.getAxisLeft().setEnabled(true);
        cadenceChart.getAxisRight().setEnabled(false);

        leftAxis.setLabelCount(5, false);
        leftAxis.setSpaceTop(15f);
        leftAxis.setTextColor(Color.WHITE);

        YAxis rightAxis = cadenceChart.getAxisRight();
        rightAxis.setLabelCount(5, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setTextColor(Color.WHITE);

        cadenceChart.setData(data);
        cadenceChart.animateY(700, Easing.EasingOption.EaseInCubic);
    }

    private void initComplexChart(boolean doesIncludeSpeed, boolean doesIncludeCadence, boolean doesIncludeHumanPower){
        Log.d(TAG, "initComplexChart doesIncludeSpeed = " + doesIncludeSpeed
            + " doesIncludeCadence = " + doesIncludeCadence + " doesIncludeHumanPower = " + doesIncludeHumanPower);

        // The maximum is recomputed before the null check, so it reflects the latest selection
        // even when there are no points.
        rideDataMaxValue = 0;
        if (doesIncludeSpeed)
            rideDataMaxValue = (float) Math.max(maxSpeed, rideDataMaxValue);
        if (doesIncludeCadence)
            rideDataMaxValue = (float) Math.max(maxCadence, rideDataMaxValue);
        if (doesIncludeHumanPower)
            rideDataMaxValue = (float) Math.max(maxHPower, rideDataMaxValue);

        // Without point data the line chart gets no data and the seek bar range is left unchanged.
        if (pointDatas == null)
            return;

        int size = pointDatas.size();

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < size; i ++) {
            // Each x label is the part after the first space of the sample time, so every time
            // string must contain a space or indexing [1] throws ArrayIndexOutOfBoundsException.
            xVals.add(((PointBean)pointDatas.get(i)).getTime().split(" ")[1]);
        }

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        boolean isMetric = Util.isMetric(getContext());
        // Speeds are converted to mph by the 0.621 factor when not metric and truncated to whole
        // units before plotting.
        for (int i = 0; i < size; i++) {
            RideDataBean bean = (RideDataBean) rideDatas.get(i);
            double speed = bean.getSpeed();
            speed = isMetric ? speed : speed * 0.621;
            yVals1.add(new Entry((int) speed, i));
        }

        speedSet = new LineDataSet(yVals1, speedLabel);
        speedSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        speedSet.setColor(speedColor);
        speedSet.setCircleColor(Color.WHITE);
        speedSet.setLineWidth(2f);
        speedSet.setCircleRadius(3f);
        speedSet.setFillAlpha(65);
        speedSet.setFillColor(speedColor);
        speedSet.setHighLightColor(speedColor);
        speedSet.setDrawCircles(false);
        speedSet.setDrawCircleHole(false);

        ArrayList<Entry> yVals2 = new ArrayList<Entry>();
        for (int i = 0; i < size; i++) {
            RideDataBean bean = (RideDataBean) rideDatas.get(i);
            yVals2.add(new Entry(bean.getCadence(), i));
        }

        cadenceSet = new LineDataSet(yVals2, cadenceLabel);
        cadenceSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        cadenceSet.setColor(cadenceColor);
        cadenceSet.setCircleColor(Color.WHITE);
        cadenceSet.setLineWidth(2f);
        cadenceSet.setCircleRadius(3f);
        cadenceSet.setFillAlpha(65);
        cadenceSet.setFillColor(cadenceColor);
        cadenceSet.setHighLightColor(cadenceColor);
        cadenceSet.setDrawCircles(false);
        cadenceSet.setDrawCircleHole(false);

        ArrayList<Entry> yVals3 = new ArrayList<Entry>();
        for (int i = 0; i < size; i++) {
            RideDataBean bean = (RideDataBean) rideDatas.get(i);
            yVals3.add(new Entry((float) (bean.getHpower()), i));
        }

        hPowerSet = new LineDataSet(yVals3, hpowerLabel);
        hPowerSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        hPowerSet.setColor(hpowerColor);
        hPowerSet.setCircleColor(Color.WHITE);
        hPowerSet.setLineWidth(2f);
        hPowerSet.setCircleRadius(3f);
        hPowerSet.setFillAlpha(65);
        hPowerSet.setFillColor(hpowerColor);
        hPowerSet.setHighLightColor(hpowerColor);
        hPowerSet.setDrawCircles(false);
        hPowerSet.setDrawCircleHole(false);

        ArrayList<Entry> yVals4 = new ArrayList<Entry>();
        for (int i = 0; i < size; i++) {
            PointBean bean = (PointBean) pointDatas.get(i);
            yVals4.add(new Entry(bean.getElevation(), i));
        }

        // Elevation is plotted against the right axis so its scale stays independent of the speed,
        // cadence and power values on the left axis.
        LineDataSet set4 = new LineDataSet(yVals4, elevLabel);
        set4.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set4.setColor(elevColor);
        set4.setCircleColor(Color.WHITE);
        set4.setLineWidth(2f);
        set4.setCircleRadius(3f);
        set4.setFillAlpha(65);
        set4.setFillColor(elevColor);
        set4.setDrawCircles(false);
        set4.setDrawCircleHole(false);
        set4.setHighLightColor(Color.rgb(244, 117, 117));

        // Adding elevation first keeps it at data set index 0, which onSeekBarProgressChanged
        // highlights.
        mLineDataSets = new ArrayList<ILineDataSet>();
        // add the datasets
        mLineDataSets.add(set4);

        if (doesIncludeSpeed)
            mLineDataSets.add(speedSet);
        if (doesIncludeCadence)
            mLineDataSets.add(cadenceSet);
        if (doesIncludeHumanPower)
            mLineDataSets.add(hPowerSet);

        LineData complexData = new LineData(xVals, mLineDataSets);
        complexData.setValueTextColor(Color.WHITE);
        complexData.setValueTextSize(9f);

        // A tap on any series reports its x index, and doValueSelect shows all values at that
        // sample.
        complexChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                int index = e.getXIndex();
                doValueSelect(index);
            }

            @Override
            public void onNothingSelected() {

            }
        });


        complexChart.setDescription("");
        complexChart.setNoDataTextDescription("You need to provide data for the chart.");
        complexChart.setTouchEnabled(true);
        complexChart.setDragDecelerationFrictionCoef(0.9f);
        complexChart.setDragEnabled(true);
        complexChart.setScaleEnabled(true);
        complexChart.setDrawGridBackground(false);
        complexChart.setHighlightPerDragEnabled(true);

        complexChart.setPinchZoom(true);
        complexChart.setData(complexData);

        Legend l = complexChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.WHITE);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setWordWrapEnabled(true);

        // Each rebuild resets the legend to zero readings until a sample is selected.
        setupLegendContent(0, 0, 0, 0);

        // setup x axis
        XAxis xAxis = complexChart.getXAxis();
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(true);
        xAxis.setSpaceBetweenLabels(1);

        // setup left axis
        YAxis leftAxis = complexChart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(android.R.color.white));
        // Rounds the left maximum up to the next hundred, always above the data: 87 gives 100, 100
        // gives 200, and 0 gives 100.
        leftAxis.setAxisMaxValue((float) ((Math.floor(rideDataMaxValue / 100) + 1) * 100));
        leftAxis.setAxisMinValue(0);
        leftAxis.setDrawGridLines(true);

        // setup right axis
        double minElev = findMinElev(pointDatas);
        double maxElev = findMaxElev(pointDatas);
        // Pads the elevation range by about one hundred on each side, e.g. min 245 becomes 100 and
        // max 412 becomes 500; a padded minimum below zero is clamped to 0.
        minElev = (Math.floor(minElev / 100) - 1) * 100;
        maxElev = (Math.floor(maxElev / 100) + 1) * 100;

        if (minElev < 0)
            minElev = 0;

        YAxis rightAxis = complexChart.getAxisRight();
        rightAxis.setTextColor(elevColor);
        rightAxis.setAxisMaxValue((float) maxElev);
        rightAxis.setAxisMinValue((float) minElev);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);

        complexChart.notifyDataSetChanged();

        // The seek bar range 0 to size-1 matches the x indices, so each progress step selects
        // exactly one sample.
        seekBar.setMax(size - 1);
    }

    /**
     * Shared setup for both horizontal charts: the left value axis is hidden, the right axis shows
     * the scale, labels follow the same percent formatter as the bar charts, and bars animate over
     * 2000 ms on both axes.
     */
    private void initHorizontalChart(HorizontalBarChart horChar, String desc, ArrayList<IBarDataSet> dataSets, ArrayList<String> valueSets) {
        BarData data = new BarData(valueSets, dataSets);
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(9f);
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                if (value > 0)
                    return Util.formatDecimal(value, 1) + "%";
                return "";
            }
        });

        horChar.setData(data);
        horChar.setDescription(desc);
        horChar.setDescriptionColor(Color.GRAY);
        horChar.setDrawGridBackground(false);
        horChar.getLegend().setTextColor(Color.WHITE);
        horChar.animateXY(2000, 2000);

        horChar.getAxisLeft().setEnabled(false);
        horChar.getAxisLeft().setSpaceBottom(2f);
        horChar.getAxisRight().setEnabled(true);
        horChar.getAxisRight().setTextColor(Color.WHITE);
        horChar.getAxisRight().setSpaceBottom(2f);

        XAxis xAxis = horChar.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        horChar.invalidate();
    }

    /**
     * Same layout as initCadenceChart, applied to the speed buckets from generateSpeedData.
     */
    private void initSpeedChart() {
        BarData data = generateSpeedData();
        data.setValueTextColor(Color.WHITE);

        speedChart.setDescription("speed distribution");
        speedChart.setDescriptionColor(Color.GRAY);
        speedChart.setDrawGridBackground(false);
        speedChart.getLegend().setTextColor(Color.WHITE);

        XAxis xAxis = speedChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);

        YAxis leftAxis = speedChart.getAxisLeft();
        speedChart.getAxisLeft().setEnabled(true);
        speedChart.getAxisRight().setEnabled(false);

        leftAxis.setLabelCount(5, false);
        leftAxis.setSpaceTop(15f);
        leftAxis.setTextColor(Color.WHITE);

        YAxis rightAxis = speedChart.getAxisRight();
        rightAxis.setLabelCount(5, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setTextColor(Color.WHITE);

        speedChart.setData(data);
        speedChart.animateY(700, Easing.EasingOption.EaseInCubic);
    }

    /**
     * Highlights data set 0 (elevation) at the progress index, then refreshes the legend. This
     * also runs for programmatic progress changes, because fromUser is ignored.
     */
    private void onSeekBarProgressChanged(int progress) {
        complexChart.highlightValue(progress, 0);
        doValueSelect(progress);
    }

    /**
     * Opens the series-selection dialog with the current flags; onRideDataSelectDone is the public
     * entry that applies a new selection.
     */
    private void onSettingButtonClick() {
        RideDataSelectDialogFragment dialog = RideDataSelectDialogFragment.createInstance(checkSpeed, checkCadence, checkHumanPower);
        dialog.show(getFragmentManager(), "rd");
    }

    /**
     * Builds a custom legend whose label and color lists grow in step, so index k of each
     * describes the same series. Elevation is always listed; the others appear only when their
     * flag is set. The units are fixed as m, rpm and w, and only speed switches between km/h and
     * mph.
     */
    private void setupLegendContent(int speed, int cadence, int hpower, int elev) {
        String speedUnit = Util.isMetric(getContext()) ? "km/h" : "mph";
        String elevLegend = elevLabel + ": " + elev + " " + "m";
        String speedLegend = speedLabel + ": " + speed + " " + speedUnit;
        String cadenceLegend = cadenceLabel + ": " + cadence + " " + "rpm";
        String hpowerLegend = hpowerLabel + ": " + hpower + " " + "w";

        ArrayList<String> labels = new ArrayList<String>();
        labels.add(elevLegend);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(elevColor);
        if (checkSpeed) {
            labels.add(speedLegend);
            colors.add(speedColor);
        }
        if (checkCadence) {
            labels.add(cadenceLegend);
            colors.add(cadenceColor);
        }
        if (checkHumanPower) {
            labels.add(hpowerLegend);
            colors.add(hpowerColor);
        }

        complexChart.getLegend().setCustom(colors, labels);
        complexChart.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The flags are stored before initComplexChart because that method calls setupLegendContent,
     * which reads the fields rather than the arguments.
     */
    public void onRideDataSelectDone(boolean doesSpeed, boolean doesCadence, boolean doesPower) {
        complexChart.clear();
        checkSpeed = doesSpeed;
        checkCadence = doesCadence;
        checkHumanPower = doesPower;
        initComplexChart(doesSpeed, doesCadence, doesPower);
    }

    /**
     * The setters only store references or values; they take effect on screen only if called
     * before onCreateView, apart from the update methods below.
     */
    public void setPointDatas(List<Bean> pointDatas) {
        this.pointDatas = pointDatas;
    }

    public void setRideDatas(List<Bean> rideDatas) {
        this.rideDatas = rideDatas;
    }

    public void setSpendTime(String spendTime) {
        this.spendTime = spendTime;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setAvgCadence(double avgCadence) {
        this.avgCadence = avgCadence;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setAvgPower(double avgPower) {
        this.avgPower = avgPower;
    }

    public void setMaxCadence(double maxCadence) {
        this.maxCadence = maxCadence;
    }

    public void setMaxPower(double maxPower) {
        this.maxHPower = maxPower;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMaxElev(double maxElev) {
        this.maxElev = maxElev;
    }

    public void setElevationGain(double elevGain) {
        this.elevGain = elevGain;
    }

    public void setSpeedQuantity(double[] quantity){
        this.speedQuantity = quantity;
    }

    public void setCadenceQuantity(double[] quantity) {
        this.cadenceQuantity = quantity;
    }

    public void setPSE0Quantity(int[] quantity) {
        this.pse0ModeQuantity = quantity;
    }

    public void setLevelQuantity(int[] quantity) {
        levelQuantity = quantity;
    }

    /**
     * Takes meters and shows kilometers or miles, e.g. 12345 gives 12.345 km, or 12.345 * 0.621 =
     * 7.666 when not metric, before formatting through Util.formatDecimal.
     */
    public void updateDistance(double distance) {
        double distKm = distance / 1000;
        double dist = Util.isMetric(getContext()) ? distKm : distKm * 0.621;
        String distf = Util.formatDecimal(dist, 1);
        Util.updateTextView(distanceTv, distf);
    }

    public void updateSpendTime(String spendTime) {
        Util.updateTextView(spendTimeTv, spendTime);
    }

    /**
     * Rounds to the nearest whole value, e.g. 87.5 gives "88".
     */
    public void updateAvgCadence(double avgCadence) {
        String avgCadencef = String.valueOf(Math.round(avgCadence));
        Util.updateTextView(avgCadenceTv, avgCadencef);
    }

    public void updateAvgPower(double avgPower) {
        String avgPowerf = String.valueOf(Math.round(avgPower));
        Util.updateTextView(avgPowerTv, avgPowerf);
    }

    /**
     * The average speed is converted by the same 0.621 factor used for the chart and legend, so
     * all three agree.
     */
    public void updateAvgSpeed(double avgSpeed) {
        avgSpeed = Util.isMetric(getContext()) ? avgSpeed : avgSpeed * 0.621;
        String avgSpeedf = Util.formatDecimal(avgSpeed, 1);
        Util.updateTextView(avgSpeedTv, avgSpeedf);
    }

    /**
     * The elevation gain is shown without unit conversion, matching the fixed "m" unit in the
     * legend.
     */
    private void updateElevationGain(double elevGain) {
        String elevGainf = Util.formatDecimal(elevGain, 1);
        Util.updateTextView(elevGainTv, elevGainf);
    }

    /**
     * Four entries at x indices 0 to 3, paired with the labels "P", "S", "E", "0" from
     * getPSE0XAxisValues in that order.
     */
    private ArrayList<IBarDataSet> getPSE0DataSet() {
        ArrayList<BarEntry> yVals = new ArrayList<>();
        yVals.add(new BarEntry(pse0ModeQuantity[0], 0));
        yVals.add(new BarEntry(pse0ModeQuantity[1], 1));
        yVals.add(new BarEntry(pse0ModeQuantity[2], 2));
        yVals.add(new BarEntry(pse0ModeQuantity[3], 3));

        BarDataSet set = new BarDataSet(yVals, "mode");
        set.setBarSpacePercent(20f);
        set.setBarShadowColor(Color.rgb(203, 203, 203));

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        return dataSets;
    }

    private ArrayList<String> getPSE0XAxisValues() {
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("P");
        xVals.add("S");
        xVals.add("E");
        xVals.add("0");
        return xVals;
    }
}
