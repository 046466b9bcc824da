/*
 * Shows one stored training record: onCreate reads a record id from the launching intent, loads
 * that row through TrainingRecordDbHandler, fills the text views with rounded or
 * duration-formatted values, and draws a pie chart of heart-rate zone counts. setData turns the
 * nonzero zone counts into pie slices and also picks the zone with the largest count, which
 * chooses the fitness comment shown below the chart. initView must run before updateFromBean and
 * initChart, since both write through the view fields it assigns.
 */
package com.fenravio.ebikeapp3.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.fenravio.ebikeapp3.App;
import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.TrainingRecordBean;
import com.fenravio.ebikeapp3.db.handler.TrainingRecordDbHandler;
import com.fenravio.ebikeapp3.fragment.TrainingRecordListFragment;
import com.fenravio.ebikeapp3.module.FITNESS_LEVEL;
import com.fenravio.ebikeapp3.module.util.Util;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;

public class TrainingDetailActivity extends Activity {

    private static final String TAG = "TrainingDetailActivity";

    private TextView mLevel;
    private TextView mCalorie;
    private TextView mTotalTime;
    private TextView mEffectiveTime;
    private TextView mAvgHeartRate;
    private TextView mMaxHeartRate;
    private PieChart mChart;

    /**
     * Shared typeface taken from App in onCreate, used for the chart's center text and slice
     * values, so it must be set before initChart runs.
     */
    private Typeface mTf;
    private TextView mComment;

    /**
     * Sets the chart's look, loads the slices through setData, then starts the Y animation so it
     * plays over the loaded data.
     */
    private void initChart(Bean bean) {
        mChart.setDescription("");

        mChart.setUsePercentValues(true);
        mChart.setExtraOffsets(5, 10, 5, 5);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setCenterTextTypeface(mTf);
        mChart.setCenterText(getString(R.string.heart_rate_distribution));

        mChart.setCenterTextColor(getResources().getColor(R.color.main_blue));
        mChart.setCenterTextSize(14f);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.BLACK);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(true);

        mChart.setClickable(false);
        // This later call overrides the earlier true, so tapping a slice does not highlight it.
        mChart.setHighlightPerTapEnabled(false);

        setData(bean);

        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();
        // The legend is hidden; each slice carries its own zone name from setData's label list.
        l.setEnabled(false);

    }

    private void initView() {
        mLevel = (TextView) findViewById(R.id.ptd_level_value);
        mTotalTime = (TextView) findViewById(R.id.ptd_total_time_value);
        mEffectiveTime = (TextView) findViewById(R.id.ptd_effective_time_value);
        mCalorie = (TextView) findViewById(R.id.ptd_cal_value);
        mAvgHeartRate = (TextView) findViewById(R.id.ptd_avg_hr);
        mMaxHeartRate = (TextView) findViewById(R.id.ptd_max_hr);
        mChart = (PieChart) findViewById(R.id.pp_chart);
        mComment = (TextView) findViewById(R.id.ptd_comment);
    }

    /**
     * Walks the five zone counts in a fixed order (none, light, moderate, hard, max), adding a
     * slice, label and color only for counts above zero, so the three lists stay the same length
     * and in step.
     */
    private void setData(Bean bean) {
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Stays NONE unless some later zone's count is strictly greater than the running maximum.
        FITNESS_LEVEL maxCountLevel = FITNESS_LEVEL.NONE;
        ArrayList<Entry> yVals1 = new ArrayList<>();
        TrainingRecordBean trainingRecordBean = (TrainingRecordBean) bean;

        int maxHrCount = 0;
        int levelCount = trainingRecordBean.getNoneNum();
        Log.d(TAG, "noneNum = " + levelCount);
        if (levelCount > 0) {
            // Each zone keeps a fixed x-index from 0 to 4, whatever its position in the slice
            // list.
            yVals1.add(new Entry(trainingRecordBean.getNoneNum(), 0));
            xVals.add("None");
            colors.add(Color.rgb(255, 255, 255));
        }

        // The running maximum starts from the none count, or 0 if that count is not positive.
        maxHrCount = (levelCount > 0) ? levelCount : 0;
        levelCount = trainingRecordBean.getLightNum();
        Log.d(TAG, "lightNum = " + levelCount);
        if (levelCount > 0) {
            yVals1.add(new Entry(trainingRecordBean.getLightNum(), 1));
            xVals.add("Light");
            colors.add(Color.rgb(0, 227, 0));
        }
        // Ties keep the earlier zone because the test is strict: with none=3, light=5, moderate=5,
        // hard=2, max=0, light sets the maximum to 5, moderate's 5 does not beat it, and the
        // result is LIGHT.
        if (levelCount > maxHrCount) {
            maxCountLevel = FITNESS_LEVEL.LIGHT;
            maxHrCount = levelCount;
        }

        levelCount = trainingRecordBean.getModerateNum();
        Log.d(TAG, "modNum = " + levelCount);
        if (levelCount > 0) {
            yVals1.add(new Entry(trainingRecordBean.getModerateNum(), 2));
            xVals.add("Moderate");
            colors.add(Color.rgb(250, 236, 35));
        }
        if (levelCount > maxHrCount) {
            maxCountLevel = FITNESS_LEVEL.MODERATE;
            maxHrCount = levelCount;
        }

        levelCount = trainingRecordBean.getHardNum();
        Log.d(TAG, "hardNum = " + levelCount);
        if (levelCount > 0) {
            yVals1.add(new Entry(trainingRecordBean.getHardNum(), 3));
            xVals.add("Hard");
            colors.add(Color.rgb(240, 87, 36));
        }
        if (levelCount > maxHrCount) {
            maxCountLevel = FITNESS_LEVEL.HARD;
            maxHrCount = levelCount;
        }

        levelCount = trainingRecordBean.getMaxNum();
        Log.d(TAG, "maxNum = " + levelCount);
        if (levelCount > 0) {
            yVals1.add(new Entry(trainingRecordBean.getMaxNum(), 4));
            xVals.add("Max");
            colors.add(Color.rgb(235, 28, 35));
        }
        if (levelCount > maxHrCount) {
            maxCountLevel = FITNESS_LEVEL.MAXIMUM;
            maxHrCount = levelCount;
        }

        updateComment(maxCountLevel);

        // The legend is disabled in initChart, so this data-set label is not displayed.
        PieDataSet dataSet = new PieDataSet(yVals1, "Election Results");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        dataSet.setColors(colors);
        PieData data = new PieData(xVals, dataSet);
        // With percent values enabled on the chart, each slice shows its share of the total;
        // counts 3, 5 and 2 show as 30, 50 and 20 percent.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(14f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(mTf);

        mChart.setData(data);

        // Clears any highlighted slice before redrawing with invalidate.
        mChart.highlightValues(null);

        mChart.invalidate();
    }

    /**
     * Maps the dominant zone to a comment string, falling back to the none comment for NONE or any
     * level without a case, and sets it on the UI thread.
     */
    private void updateComment(final FITNESS_LEVEL maxCountLevel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int textId = R.string.fitness_comment_none;
                switch (maxCountLevel) {
                    case LIGHT:
                        textId = R.string.fitness_comment_light;
                        break;
                    case MODERATE:
                        textId = R.string.fitness_comment_moderate;
                        break;
                    case HARD:
                        textId = R.string.fitness_comment_hard;
                        break;
                    case MAXIMUM:
                        textId = R.string.fitness_comment_max;
                        break;
                }
                mComment.setText(getResources().getString(textId));
            }
        });
    }

    /**
     * The stored level is an ordinal index into FITNESS_LEVEL.values(); a value outside that range
     * throws. Heart rates and calories are rounded to whole numbers, so 142.6 shows as "143".
     */
    private void updateFromBean(Bean bean) {
        TrainingRecordBean trainingRecordBean = (TrainingRecordBean) bean;
        setLevel(FITNESS_LEVEL.values()[trainingRecordBean.getLevel()].name());
        setAvgHeartRate(String.valueOf(Math.round(trainingRecordBean.getAvgHeartRate())));
        setCalorie(String.valueOf(Math.round(trainingRecordBean.getCalorie())));
        setEffectiveTime(Util.createDurationString(trainingRecordBean.getEffectiveTime()));
        setMaxHeartRate(String.valueOf(Math.round(trainingRecordBean.getMaxHeartRate())));
        setTotalTime(Util.createDurationString(trainingRecordBean.getTotalTime()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_training_record_detail);
        mTf = App.sTYPEFACE;
        initView();
        // Defaults to 0 when the intent carries no id.
        long id = getIntent().getLongExtra(TrainingRecordListFragment.EXTRA_ID, 0);
        TrainingRecordDbHandler handler = new TrainingRecordDbHandler(this);
        // Takes the first row of the query result; an empty result throws, so the id must name an
        // existing record.
        Bean bean = handler.query("_id = " + id, null).get(0);
        updateFromBean(bean);
        // Runs after updateFromBean so the text fields are filled before the chart animation
        // starts.
        initChart(bean);
    }

    /**
     * These lifecycle overrides only pass through to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each public setter hands its text and matching view to Util.updateTextView; updateFromBean
     * calls them once with values already formatted.
     */
    public void setAvgHeartRate(String avgHeartRate) {
        Util.updateTextView(mAvgHeartRate, avgHeartRate);
    }

    public void setCalorie(String calorie) {
        Util.updateTextView(mCalorie, calorie);
    }

    public void setEffectiveTime(String effectiveTime) {
        Util.updateTextView(mEffectiveTime, effectiveTime);
    }

    public void setLevel(String level) {
        Util.updateTextView(mLevel, level);
    }

    public void setMaxHeartRate(String maxHeartRate) {
        Util.updateTextView(mMaxHeartRate, maxHeartRate);
    }

    public void setTotalTime(String totalTime) {
        Util.updateTextView(mTotalTime, totalTime);
    }


}
