/*
 * Lists stored training records beneath a header bar chart of calories burned per month over the
 * last twelve months. Tapping a record opens a detail screen; a long press asks to delete it with
 * a yes/no dialog. onCreate loads all records into mBeans and hands them to the adapter, and the
 * chart is built by querying each month's time range separately. The long-pressed record is kept
 * in mLongClickBean and its index is saved in the instance state, so onYes can still delete it
 * after recreation. Because the list has a header row, list positions are one higher than indexes
 * into mBeans.
 */
package com.fenravio.ebikeapp3.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenravio.ebikeapp3.App;
import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.activity.TrainingDetailActivity;
import com.fenravio.ebikeapp3.adapter.TrainingRecordAdapter;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.TrainingRecordBean;
import com.fenravio.ebikeapp3.db.handler.TrainingRecordDbHandler;
import com.fenravio.ebikeapp3.fragment.dialog.YesNoDialogFragment;
import com.fenravio.ebikeapp3.module.util.Util;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TrainingRecordListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, YesNoDialogFragment.YesNoDialogCallbacker {
    private static final String TAG = "TRLF";
    /**
     * Request code given to the delete dialog; onYes does not check it.
     */
    private static final int DELETE_TRAINING_RECORD = 2;

    private static final String KEY_LONG_CLICK_INDEX = "longClickIndex";

    private BarChart mChart;

    /**
     * Static, so the flag lasts for the process and the mock records in onCreate are inserted at
     * most once per process, across fragment instances.
     */
    private static boolean isInsertedMockData;


    private ListView mList;
    private List<Bean> mBeans;
    private TrainingRecordAdapter mAdapter;
    private Bean mLongClickBean;
    private Typeface mTf;
    public static final String EXTRA_ID = "extra_id";
    private boolean isDemoMode = false;

    private void deleteAllData() {
        TrainingRecordDbHandler handler = new TrainingRecordDbHandler(getActivity());
        handler.deleteAll();
    }

    /**
     * Builds twelve bars with x indexes 0 to 11. Each value is the sum of calories of the records
     * whose timestamp falls in that month, and each label is the English short month name. The
     * given calendar is modified.
     */
    BarData generateData(GregorianCalendar gc) {

        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        // Steps back one year and forward one month from gc, today. For example, in March 2024 the
        // first bar is April 2023 and the last is March 2024; in December 2024 it is January 2024.
        gc.roll(Calendar.YEAR, false);
        gc.add(Calendar.MONTH, 1);

        for (int i = 0; i < 12; i++) {
            int year = gc.get(Calendar.YEAR);
            int month = gc.get(Calendar.MONTH);

            Log.d(TAG, "y= " + year + " m = " + month);
            // Calendar.MONTH is 0-based but rangeOfMonth takes a 1-based month; for example, March
            // is 2 here and 3 there.
            long[] ranges = rangeOfMonth(year, month + 1);
            List<Bean> beans = queryDataBetween(ranges[0], ranges[1]);
            double sumCalories = sumOfCalories(beans);

            entries.add(new BarEntry((float) sumCalories, i));
            labels.add(gc.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH));
            Log.d(TAG, "displayName = " + gc.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH));

            // Rolling MONTH never changes the year, so December (11) is handled apart: the year
            // rolls forward and the date is set to 1 January, moving for example from December
            // 2023 to January 2024.
            if (month < 11) {
                gc.roll(Calendar.MONTH, true);
            } else {
                gc.roll(Calendar.YEAR, true);
                gc.set(gc.get(Calendar.YEAR), Calendar.JANUARY, 1);
            }
        }

        BarDataSet barDataSet = new BarDataSet(entries, "calories burned");
        barDataSet.setBarSpacePercent(20f);
        barDataSet.setBarShadowColor(Color.rgb(203, 203, 203));
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);

        // Labels and bar entries match up by x index.
        return new BarData(labels, dataSets);
    }

    /**
     * Builds fresh data from the current date on every call; refreshChart calls it again after a
     * deletion. The remaining calls style the chart: no description or grid, about five labels per
     * y axis, and 15% headroom above the tallest bar.
     */
    private void initChart() {
        BarData data = generateData(new GregorianCalendar());

        data.setValueTypeface(mTf);
        data.setValueTextColor(Color.WHITE);

        mChart.setDescription("");
        mChart.setDrawGridBackground(false);

        Legend legend = mChart.getLegend();
        legend.setTextColor(Color.WHITE);

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTypeface(mTf);
        xl.setDrawGridLines(false);
        xl.setTextColor(Color.WHITE);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(5, false);
        leftAxis.setSpaceTop(15f);
        leftAxis.setTextColor(Color.WHITE);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(5, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setTextColor(Color.WHITE);

        mChart.setData(data);

        // The bars grow vertically over 700 ms.
        mChart.animateY(700, Easing.EasingOption.EaseInCubic);

    }

    /**
     * Inserts one record with random values in fixed ranges, with a timestamp in 2016 no later
     * than the current calendar month.
     */
    private void insertMockData() {
        TrainingRecordDbHandler handler = new TrainingRecordDbHandler(getActivity());
        TrainingRecordBean bean = new TrainingRecordBean();
        bean.setAvgHeartRate(Util.randBetween(0, 180));
        bean.setCalorie(Util.randBetween(0, 5000));
        bean.setEffectiveTime(Util.randBetween(1 * 60 * 60, 3 * 60 * 60));
        bean.setHardNum(Util.randBetween(10, 30));
        bean.setLevel(Util.randBetween(0, 4));
        bean.setLightNum(Util.randBetween(30, 100));
        bean.setMaxHeartRate(Util.randBetween(120, 180));
        bean.setMaxNum(Util.randBetween(0, 10));
        bean.setModerateNum(Util.randBetween(30, 100));
        bean.setNoneNum(Util.randBetween(10, 100));
        bean.setTimestamp(randDate(2016, Calendar.getInstance().get(Calendar.MONTH)));
        bean.setTotalTime(Util.randBetween(2 * 60 * 60, 5 * 60 * 60));
        handler.insert(bean);
    }

    private List<Bean> loadBeans() {
        TrainingRecordDbHandler handler = new TrainingRecordDbHandler(getActivity());
        // A null selection and null arguments return every record.
        return handler.query(null, null);
    }

    private List<Bean> queryDataBetween(long timeAfter, long timeBefore) {
        TrainingRecordDbHandler handler = new TrainingRecordDbHandler(getActivity());
        // SQL BETWEEN includes both ends, which is why rangeOfMonth ends one millisecond before
        // the next month starts; a record at the next month's midnight is then counted only in
        // that month.
        return handler.query("timestamp BETWEEN ? AND ?",
                new String[]{String.valueOf(timeAfter), String.valueOf(timeBefore)});
    }


    private Date randDate(int startYear, int endMonth) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());

        int year = Util.randBetween(startYear, startYear);
        int month = Util.randBetween(0, endMonth);
        int hour = Util.randBetween(9, 22);
        int minute = Util.randBetween(0, 59);
        int second = Util.randBetween(0, 59);

        // This calendar only supplies the month's length, for example 29 for February 2016, so the
        // random day is always valid.
        GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, 1);
        int dayOfMonth = Util.randBetween(1, gregorianCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        gregorianCalendar.set(year, month, dayOfMonth, hour, minute, second);
        return gregorianCalendar.getTime();
    }

    /**
     * Takes a 1-based month. The range runs from the first day's midnight to the last millisecond
     * of its last day.
     */
    private long[] rangeOfMonth(int year, int month) {
        long s, e;
        long[] r = new long[2];
        GregorianCalendar gc = new GregorianCalendar(year, month - 1, 1);
        s = gc.getTime().getTime();

        // Adding one month also crosses the year, so December ends at 31 December 23:59:59.999.
        // For March 2024 the range runs from 1 March 00:00:00.000 to 31 March 23:59:59.999, in the
        // default time zone.
        gc.add(Calendar.MONTH, 1);
        e = gc.getTime().getTime() - 1;

        r[0] = s;
        r[1] = e;
        return r;
    }

    /**
     * Every bean must be a TrainingRecordBean or the cast throws; an empty month sums to 0 and
     * gives a bar of zero height.
     */
    private double sumOfCalories(List<Bean> beans) {
        double sum = 0;
        for (Bean b : beans) {
            TrainingRecordBean trb = (TrainingRecordBean) b;
            sum += trb.getCalorie();
        }
        return sum;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isDemoMode && !isInsertedMockData) {
            isInsertedMockData = true;

            for (int i = 0; i < 50; i++) {
                insertMockData();
            }
        }

        // Loaded before the saved index is read, because that index points into this list.
        mBeans = loadBeans();
        // The record a delete dialog asks about, when the system recreates the two together.
        if (savedInstanceState != null && savedInstanceState.getInt(KEY_LONG_CLICK_INDEX, -1) >= 0) {
            // A value of -1, the default, means no record was long-pressed, since
            // onSaveInstanceState stores indexOf of a null or absent bean.
            mLongClickBean = mBeans.get(savedInstanceState.getInt(KEY_LONG_CLICK_INDEX));
        }
        mAdapter = new TrainingRecordAdapter(getActivity(), mBeans);
        // Asks the adapter to refresh the list itself after changes such as the remove in onYes.
        mAdapter.setNotifyOnChange(true);

        mTf = App.sTYPEFACE;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_training_record_list, container, false);
        mList = (ListView) view.findViewById(R.id.ftrl_list);
        mList.setOnItemClickListener(this);
        mList.setOnItemLongClickListener(this);

        // The header is inflated without a parent and added as not selectable, before setAdapter,
        // which older platform versions require.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.listitem_barchart, null, false);
        mList.addHeaderView(header, null, false);

        mChart = (BarChart) header.findViewById(R.id.lb_chart);
        mList.setAdapter(mAdapter);

        // Runs after mChart has been found in the header.
        initChart();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick p = " + position + " id = " + id);
        // position 0 is the chart header
        final long beanId = mBeans.get(position - 1).getId();

        // The detail screen receives the record's database id as a long extra under EXTRA_ID.
        Intent i = new Intent(getActivity(), TrainingDetailActivity.class);
        i.putExtra(EXTRA_ID, beanId);
        getActivity().startActivity(i);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // This fragment is both the direct callback and the dialog's target fragment, so a yes or
        // no answer reaches onYes or onNo.
        YesNoDialogFragment dialog = YesNoDialogFragment.createInstance("Delete", DELETE_TRAINING_RECORD);
        dialog.setYesNoDialogCallbacker(TrainingRecordListFragment.this);
        dialog.setTargetFragment(TrainingRecordListFragment.this, 0);
        dialog.show(getFragmentManager(), "");

        // Kept for onYes, which deletes this bean when the dialog is confirmed; its index goes into
        // the saved state.
        mLongClickBean = mBeans.get(position - 1);
        return true;
    }

    @Override
    public void onNo(int yesNoRequestCode) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores -1 when nothing was long-pressed; onCreate restores the bean only for a
        // non-negative index.
        outState.putInt(KEY_LONG_CLICK_INDEX, mBeans.indexOf(mLongClickBean));
    }

    @Override
    public void onYes(int yesNoRequestCode) {
        // The record is removed from the adapter and then from the database by id, and the chart
        // is rebuilt so the record's calories leave its month's bar.
        mAdapter.remove(mLongClickBean);

        TrainingRecordDbHandler handler = new TrainingRecordDbHandler(getActivity());
        handler.delete(mLongClickBean.getId());

        refresh();
        refreshChart();
    }

    public void refresh() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Redraws the visible rows against the adapter's current contents.
                mList.invalidateViews();
            }
        });

    }

    /**
     * Rebuilds the chart data from the database, then has the chart recompute its data and redraw.
     */
    public void refreshChart() {
        initChart();
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }
}
