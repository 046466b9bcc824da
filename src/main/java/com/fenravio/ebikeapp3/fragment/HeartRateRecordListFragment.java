/*
 * Shows stored resting heart rate records as a list whose header is a bar chart of monthly
 * averages for the twelve months ending with the current one. onCreate loads every record into
 * mBeans and builds the adapter over that list, then onCreateView adds the chart header and fills
 * it through initChart and generateData, which queries and averages one month at a time. A long
 * press opens a yes/no dialog and remembers the pressed record, and onYes deletes it from the
 * adapter and the database before redrawing both list and chart. The pressed record's index is
 * saved so a recreated dialog still has its target. When isMockMode is set, random records are
 * inserted before the first load.
 */
package com.fenravio.ebikeapp3.fragment;

import android.app.Activity;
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
import com.fenravio.ebikeapp3.adapter.HeartRateRecordAdapter;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.RestHeartRateRecordBean;
import com.fenravio.ebikeapp3.db.handler.RestHeartRateRecordDbHandler;
import com.fenravio.ebikeapp3.fragment.dialog.YesNoDialogFragment;
import com.fenravio.ebikeapp3.module.util.Averager;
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
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class HeartRateRecordListFragment extends Fragment implements
		AdapterView.OnItemLongClickListener, YesNoDialogFragment.YesNoDialogCallbacker {
	private final static String TAG = "HeartRateRecord";

	/**
	 * Every record from the database, in query order; the same list is handed to the adapter, and
	 * list positions map to it at position minus one because the chart header takes position 0.
	 */
	private List<Bean> mBeans;
	private HeartRateRecordAdapter mAdapter;
	private ListView mList;
	private BarChart mChart;
	private Typeface mTf;
	/**
	 * Record chosen by the last long press; onYes deletes this one, so it must be set before the
	 * dialog answers.
	 */
	private Bean mLongClickBean;
	/**
	 * Mock insertion in onCreate runs only while this is true.
	 */
	private boolean isMockMode = false;
	private final static int DELETE_RHR_RECORD = 1;
	private final static String KEY_LONG_CLICK_INDEX = "longClickIndex";
	/**
	 * Static, so the mock rows are inserted at most once for all instances of this class in the
	 * process.
	 */
	private static boolean isInsertedMockData = false;

	public HeartRateRecordListFragment() {
	}

	/**
	 * take average of the records' rhr value
	 * 
	 * @param beans
	 *            records
	 * @return average rhr
	 */
	private double averageRHR(List<Bean> beans) {
		// Each item is cast to RestHeartRateRecordBean, so the list must hold only that type or
		// the cast throws ClassCastException.
		Averager averager = new Averager();
		for (Bean bean : beans) {
			RestHeartRateRecordBean rhr = (RestHeartRateRecordBean) bean;
			averager.addSample(rhr.getRhr());
		}
		return averager.getAvg();
	}

	private void createMockData(final int num, final int startYear,
			final int endMonth) {
		// Adds num records with random dates in startYear, in zero-based months 0 to endMonth,
		// between 9 and 22 o'clock, and rest heart rates drawn between 60 and 100.
		RestHeartRateRecordDbHandler dbHandler = new RestHeartRateRecordDbHandler(
				getActivity());
		for (int i = 0; i < num; i++) {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss", Locale.getDefault());
			int year = Util.randBetween(startYear, startYear);
			int month = Util.randBetween(0, endMonth);
			int hour = Util.randBetween(9, 22);
			int minute = Util.randBetween(0, 59);
			int second = Util.randBetween(0, 59);
			// Built on day 1 only to learn the month's length, so the random day is always valid;
			// for month 1 of 2015 the maximum is 28.
			GregorianCalendar gc = new GregorianCalendar(year, month, 1);
			int day = Util.randBetween(1, gc.getActualMaximum(Calendar.DATE));
			gc.set(year, month, day, hour, minute, second);
			System.out.println("insert mock date = "
					+ format.format(gc.getTime()));
			RestHeartRateRecordBean rhr = new RestHeartRateRecordBean();
			rhr.setDate(gc.getTime());
			rhr.setRhr(Util.randBetween(60, 100));
			dbHandler.insert(rhr);
		}
	}

	private void deleteAllData() {
		RestHeartRateRecordDbHandler handler = new RestHeartRateRecordDbHandler(
				getActivity());
		handler.deleteAll();
	}

	/**
	 * Mutates gc while walking forward month by month; bar i gets the average of month i, so index
	 * 0 is the oldest month and 11 the month gc started in.
	 */
	BarData generateData(GregorianCalendar gc) {
		ArrayList<BarEntry> values = new ArrayList<BarEntry>();
		ArrayList<String> xVals = new ArrayList<String>();

		// From gc, today, go back one year, then forward one month: from March 2024 this gives
		// April 2023, from December 2024 January 2024.
		gc.roll(Calendar.YEAR, false);
		gc.add(Calendar.MONTH, 1);
		for (int i = 0; i < 12; i++) {
			int year = gc.get(Calendar.YEAR);
			int month = gc.get(Calendar.MONTH);
			Log.d(TAG, "y= " + year + " m = " + month);
			// Calendar.MONTH is zero-based while rangeOfMonth takes January as 1, hence the plus
			// one.
			long[] range = rangeOfMonth(year, month + 1);
			List<Bean> beans = queryDataBetween(range[0], range[1]);
			double avg = averageRHR(beans);
			values.add(new BarEntry((float) avg, i /* xIndex */));
			xVals.add(gc.getDisplayName(Calendar.MONTH, Calendar.SHORT,
					Locale.ENGLISH));
			Log.d(TAG,
					"displayName = "
							+ gc.getDisplayName(Calendar.MONTH,
									Calendar.SHORT,
									Locale.ENGLISH));
			// Rolling MONTH never changes the year, so December is handled apart: the year rolls
			// forward and the date resets to January 1, turning December 2023 into January 2024.
			if (month < 11)
				gc.roll(Calendar.MONTH, true);
			else {
				gc.roll(Calendar.YEAR, true);
				gc.set(gc.get(Calendar.YEAR), 0 /* month */, 1);
			}
		}
		// This label is what the legend shows.
		BarDataSet dataSet = new BarDataSet(values, "rest heart rate");
		dataSet.setBarSpacePercent(20f);
		dataSet.setBarShadowColor(Color.rgb(203, 203, 203));
		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		dataSets.add(dataSet);
		return new BarData(xVals, dataSets);
	}

	private void initChart() {
		// A new calendar holds the current time, so the window always ends with the current month.
		BarData data = generateData(new GregorianCalendar());
		{
			data.setValueTypeface(mTf);
			data.setValueTextColor(Color.WHITE);
			mChart.setDescription("");
			mChart.setDrawGridBackground(false);

			Legend l = mChart.getLegend();
			l.setTextColor(Color.WHITE);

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
			// setData replaces any earlier data, which lets refreshChart rebuild the chart by
			// calling this again.
			mChart.setData(data);
			mChart.animateY(700, Easing.EasingOption.EaseInCubic);
		}

	}

	private void insertMockData() {
		// Twenty-five records spread over all of 2015, then twenty-five over 2016 from January up
		// to the current month.
		createMockData(25, 2015, 11);
		int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
		createMockData(25, 2016, currentMonth);
	}

	private List<Bean> loadBeans() {
		RestHeartRateRecordDbHandler handler = new RestHeartRateRecordDbHandler(
				getActivity());
		// With no selection, the query returns every record.
		return handler.query(null, null);
	}

	private List<Bean> queryDataBetween(long start, long end) {
		String[] selectionArgs = { String.valueOf(start), String.valueOf(end) };
		RestHeartRateRecordDbHandler handler = new RestHeartRateRecordDbHandler(
				getActivity());
		// BETWEEN includes both ends; since rangeOfMonth ends one millisecond before the next
		// month starts, adjacent months never share a record.
		return handler.query("time BETWEEN ? AND ?", selectionArgs);
	}

	/**
	 * Return the timestamps bounding the requested month
	 * 
	 * @param year
	 *            year
	 * @param month
	 *            Jan = 1, Dec = 12
	 * 
	 * @return Min and Max timestamps as a long array
	 */
	private long[] rangeOfMonth(int year, int month) {
		// For year 2024 and month 2 this yields February 1 at midnight in the default time zone
		// and one millisecond before March 1 at midnight.
		long[] monCal = new long[2];
		GregorianCalendar cal = new GregorianCalendar(year, month - 1, 1);

		monCal[0] = cal.getTime().getTime();

		// The last millisecond before the next month starts.
		cal.add(Calendar.MONTH, 1);
		monCal[1] = cal.getTime().getTime() - 1;
		return monCal;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before loadBeans so the inserted rows appear in the first list.
		if (isMockMode && !isInsertedMockData) {
			isInsertedMockData = true;
			insertMockData();
		}

		mBeans = loadBeans();
		// The record a delete dialog asks about, when the system recreates the two together.
		if (savedInstanceState != null && savedInstanceState.getInt(KEY_LONG_CLICK_INDEX, -1) >= 0) {
			// The saved index refers to the freshly loaded list, so it points at the same record
			// only if the query returns rows in the same order as before.
			mLongClickBean = mBeans.get(savedInstanceState.getInt(KEY_LONG_CLICK_INDEX));
		}
		mAdapter = new HeartRateRecordAdapter(getActivity(), mBeans);
		mAdapter.setNotifyOnChange(true);

		mTf = App.sTYPEFACE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_heart_rate_record_list,
				null, false);
		mList = (ListView) v.findViewById(R.id.fhrr_list);
		mList.setOnItemLongClickListener(this);

		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.listitem_barchart, null, false);
		// Header added as not selectable and before the adapter; it becomes position 0, which
		// onItemLongClick offsets by one.
		mList.addHeaderView(header, null, false);
		mList.setAdapter(mAdapter);
		mChart = (BarChart) header.findViewById(R.id.lb_chart);
		// Needs mChart, so it must follow the lookup in the header.
		initChart();
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View v,
			final int position, long id) {
		// The dialog carries DELETE_RHR_RECORD as its source; the callbacker and target fragment
		// route onYes and onNo back here.
		YesNoDialogFragment newFragment = YesNoDialogFragment.createInstance(
				"Delete", DELETE_RHR_RECORD);
		newFragment.setYesNoDialogCallbacker(this);
		newFragment.setTargetFragment(this, 0);
		newFragment.show(getFragmentManager(), "");
		mLongClickBean = mBeans.get(position - 1 /* for header */);
		// Returning true consumes the long press so no ordinary click follows it.
		return true;
	}

	/**
	 * Declining leaves list, database and chart unchanged.
	 */
	@Override
	public void onNo(int source) {
		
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
		// indexOf gives -1 when no record was pressed, which onCreate reads as nothing to restore.
		outState.putInt(KEY_LONG_CLICK_INDEX, mBeans.indexOf(mLongClickBean));
	}

	@Override
	public void onYes(int source) {
		// The adapter and the database are updated first; refreshChart then re-queries the
		// database, so the deleted record drops out of the monthly averages.
		mAdapter.remove(mLongClickBean);
		RestHeartRateRecordDbHandler handler = new RestHeartRateRecordDbHandler(
				getActivity());
		handler.delete(mLongClickBean.getId());
		refresh();
		refreshChart();
	}
	
	public void refresh() {
		// Posted to the UI thread so refresh can be called from any thread; invalidateViews
		// redraws the visible rows.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mList.invalidateViews();
			}
		});
	}
	
	public void refreshChart() {
		// Rebuilds the chart data from the database, then tells the chart its data changed and
		// redraws it.
		initChart();
		mChart.notifyDataSetChanged();
		mChart.invalidate();
	}
}
