/*
 * Shows a travel record's spots as a horizontal row of elevation columns in a RecyclerView. On
 * start, if the fragment is visible and nothing has been shown yet, an AsyncTask walks the spots
 * supplied by the host's SpotBeansSourcer. Spots with zero elevation get a fetched value, which is
 * saved, and each spot becomes one model. On completion, heights are scaled against the root
 * layout's measured height, lowered in half-root steps and handed to the adapter. Taps forward the
 * spot and its position to the host, which must implement both callback interfaces.
 */
package com.fenravio.ebikeapp3.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.adapter.ElevLineSpotAdapter;
import com.fenravio.ebikeapp3.adapter.ElevLineSpotAdapter.ElevDataModel;
import com.fenravio.ebikeapp3.callbacker.OnDemandReviewSpotCallbacker;
import com.fenravio.ebikeapp3.callbacker.SpotBeansSourcer;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.db.bean.TravelRecordBean;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;
import com.fenravio.ebikeapp3.module.util.Util;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ReviewElevationModeFragment extends Fragment {

	private static final String TAG = "ReviewElevationMode";

	public static final double METER_TO_FEET = 3.2808399;

	private static final String KEY_TRAVEL_BEAN = "keytravelbean";

	private Context mHost;
	private OnDemandReviewSpotCallbacker mOnDemandReviewSpotCallBacker;

	private SpotBeansSourcer mSpotBeansSourcer;

	/**
	 * Captured on the main thread just before the task starts and read later by doInBackground, so
	 * the network state is fixed for one run.
	 */
	private boolean mIsNetworkAvailable = false;
	/**
	 * Set once data reaches the adapter; after that, later onStart calls do not query again.
	 */
	private boolean mHasBeenShown = false;

	private ProgressBar mProgressBar;

	private ElevationDataProduceProcessTask mElevationQueryTask;

	private RecyclerView mRecyclerView;
	private ElevLineSpotAdapter mAdapter;

	private FrameLayout mRoot;

	/**
	 * Stays 0 until the first global layout pass reports the root's height.
	 */
	private int mRootHeight;
	// total domain we accept shall consider as this.
	private static final int DOMAIN_GRADE = 10;

	/**
	 * One tenth of the root height, using integer division: 805 px gives 80.
	 */
	private int mRootDomainWeight;

	/**
	 * One tenth of the largest elevation. If that maximum is 0, calculateDomainWeight keeps the
	 * previous value.
	 */
	private double mColumnDomainWeight;

	@SuppressLint("NewApi")
	private void fetchRootHeightBySetupGlobalLayoutListener() {

		// The listener removes itself after its first call, so the height is captured once and
		// later size changes are not tracked.
		ViewTreeObserver observer = mRoot.getViewTreeObserver();
		ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				mRootHeight = mRoot.getHeight();

				ViewTreeObserver vto = mRoot.getViewTreeObserver();
				vto.removeOnGlobalLayoutListener(this);
			}
		};
		observer.addOnGlobalLayoutListener(layoutListener);
	}

	public static ReviewElevationModeFragment newInstance(
			TravelRecordBean travelRecordBean) {

		ReviewElevationModeFragment fragment = new ReviewElevationModeFragment();
		Bundle args = new Bundle();

		// getTravelRecordBean reads this back, so the fragment must be created through this
		// factory.
		args.putParcelable(KEY_TRAVEL_BEAN, travelRecordBean);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Drops the result if the fragment is no longer visible or the list is null or empty. The
	 * steps must run in this order: weights, then heights, then trimming.
	 */
	private void onDataProduceProcessTaskDone(List<ElevDataModel> datas) {

		if (!isVisible()) {
			return;
		}

		if (datas == null) {
			return;
		}

		if (datas.size() == 0) {
			return;
		}

		calculateDomainWeight(datas);
		thenCalculateColumnHeight(datas);
		trimColumnHeight(datas);
		showDatas(datas);
	}

	private void showDatas(List<ElevDataModel> datas) {
		mAdapter.setBeans(datas);
		mRecyclerView.setAdapter(mAdapter);

		mHasBeenShown = true;
	}

	private void thenCalculateColumnHeight(List<ElevDataModel> datas) {
		float dimCircleEdge = getResources().getDimension(
				R.dimen.llm_circle_edge);
		float dimTextHeight = getResources()
				.getDimension(R.dimen.llm_text_height);

		for (ElevDataModel model : datas) {
			// The height is elevation / (maxEle / 10) * (root / 10), minus the circle and text
			// dimensions. With root 800 (weight 80), max 200 (weight 20) and elevation 100: 100 /
			// 20 * 80 = 400 px before the subtractions.
			int modifiedHeight = (int) (model.getElevation()
					/ mColumnDomainWeight * mRootDomainWeight - dimCircleEdge - dimTextHeight);
			model.setHeight(modifiedHeight);
		}
	}

	private boolean thereCouldBeTrimmed(List<ElevDataModel> datas) {
		// Rounds the root height down to a multiple of ten, e.g. 805 becomes 800 with a half of
		// 400.
		int grade = mRootDomainWeight * DOMAIN_GRADE;
		int middleWeight = grade / 2;

		// Returns true only when every height is at least half the root, so an empty list also
		// yields true.
		boolean couldTrim = true;
		for (ElevDataModel model : datas) {
			if (model.getHeight() < middleWeight) {
				couldTrim = false;
			}
		}

		return couldTrim;
	}

	private void trigElevationQueryTask() {
		TravelRecordBean travelRecordBean = getTravelRecordBean();
		mElevationQueryTask = new ElevationDataProduceProcessTask(mProgressBar);
		mElevationQueryTask.execute(travelRecordBean);
	}

	/**
	 * Callers pass only non-empty lists, because an empty list keeps thereCouldBeTrimmed true.
	 */
	private void trimColumnHeight(List<ElevDataModel> datas) {
		int grade = mRootDomainWeight * DOMAIN_GRADE;
		int middleWeight = grade / 2;
		// Repeats while even the lowest column is at least half the root (thereCouldBeTrimmed),
		// lowering every column by the same half-root step so their differences stay. E.g. root
		// 800: step 400, heights 900 and 500 become 500 and 100.
		while (thereCouldBeTrimmed(datas)) {
			for (ElevDataModel model : datas) {
				model.setHeight(model.getHeight() - middleWeight);
			}
		}
	}

	private void tryToTrigElevationQueryTask() {

		if (!isVisible()) {
			return;
		}
		if (mHasBeenShown) {
			return;
		}

		// The progress bar stays up until the task hands back a result or is cancelled.
		mIsNetworkAvailable = Util.isOnline(mHost);
		mProgressBar.setVisibility(View.VISIBLE);
		trigElevationQueryTask();
	}

	public void calculateDomainWeight(List<ElevDataModel> datas) {

		// compute the root domain weight,
		// if we can get max elevation of the list
		// then we can unify the elevation in domain.

		mRootDomainWeight = mRootHeight / DOMAIN_GRADE;

		// Seeding the maximum from the first element keeps it correct even when all elevations are
		// negative.
		double maxEle = 0;
		if (datas.size() > 0) {
			ElevDataModel first = datas.get(0);
			maxEle = first.getElevation();
		}

		for (ElevDataModel model : datas) {
			double ele = model.getElevation();
			if (ele > maxEle) {
				maxEle = model.getElevation();
			}
		}

		if (maxEle == 0) {
			return;
		}

		mColumnDomainWeight = maxEle / DOMAIN_GRADE;
	}

	public TravelRecordBean getTravelRecordBean() {
		return getArguments().getParcelable(KEY_TRAVEL_BEAN);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mHost = activity;

		try {
			mOnDemandReviewSpotCallBacker = (OnDemandReviewSpotCallbacker) activity;
		} catch (ClassCastException castException) {
			throw new ClassCastException("host activity must implements OnDemandReviewSpotCallBacker");
		}

		try {
			mSpotBeansSourcer = (SpotBeansSourcer) activity;
		} catch (ClassCastException castException) {
			throw new ClassCastException("host activity must implements SpotBeansSourcer");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The click handler looks up the model at the tapped position and passes its spot bean and
		// that position to the host.
		mAdapter = new ElevLineSpotAdapter(mHost,
				new ElevLineSpotAdapter.ISpotViewHolderClicks() {
					@Override
					public void onItemClick(int position) {
						ElevDataModel model = (ElevDataModel) mAdapter.getItem(position);
						mOnDemandReviewSpotCallBacker.onDemandReviewSpot(
								model.getSpotBean(), position);
					}
				});

		View root = inflater.inflate(R.layout.fragment_review_elevation_mode,
				container, false);

		mRoot = (FrameLayout) root.findViewById(R.id.frem_root);

		mProgressBar = (ProgressBar) root.findViewById(R.id.frem_progressBar);

		// layout manger
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		mRecyclerView = (RecyclerView) root
				.findViewById(R.id.frem_recycle_view);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setAdapter(mAdapter);

		// Registered before the view is returned, so the first layout pass fills mRootHeight.
		fetchRootHeightBySetupGlobalLayoutListener();

		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.d(TAG, "onPause");
	}

	@Override
	public void onStart() {
		super.onStart();
		tryToTrigElevationQueryTask();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		if (mElevationQueryTask != null) {
			// doInBackground checks isCancelled between spots. A cancelled run goes to onCancelled
			// rather than onPostExecute, so nothing is shown and mHasBeenShown stays false, and
			// the next onStart queries again.
			mElevationQueryTask.cancel(true);
		}
	}

	/**
	 * Swaps only the spot bean of the model at that index; the model's elevation and column height
	 * stay as they were.
	 */
	public void oneOfspotBeanHasBeenEdited(SpotBean editedSpotBean,
			int theNearIndexInAdapter) {
		((ElevDataModel) mAdapter.getItem(theNearIndexInAdapter)).setSpotBean(editedSpotBean);
		mAdapter.notifyDataSetChanged();
	}

	public class ElevationDataProduceProcessTask extends
			AsyncTask<TravelRecordBean, Void, List<ElevDataModel>> {

		private ProgressBar mProgressBar;

		public ElevationDataProduceProcessTask(ProgressBar progressBar) {
			mProgressBar = progressBar;
		}

		private List<Bean> querySpotBeans(TravelRecordBean bean) {
			SpotDbHandler handler = new SpotDbHandler(mHost);
			return handler.queryByTravelId(bean.getId());
		}

		@Override
		public List<ElevDataModel> doInBackground(TravelRecordBean... travelRecordBeans) {
			List<ElevDataModel> datas = new ArrayList<>();
			TravelRecordBean bean = travelRecordBeans[0];
			// asyncTask is a new thread, so don't worry about ui lock.
			final List<Bean> spotBeans = mSpotBeansSourcer.getSpotBeans();
			for (Bean sbean : spotBeans) {
				if (isCancelled()) {
					break;
				}
				SpotBean spotBean = (SpotBean) sbean;
				LatLng currentLatLng = spotBean.getLatlng();
				// A fetch happens only for an elevation of exactly 0 while the network was
				// available at start. The fetched value is written back through SpotDbHandler, so
				// later runs skip that spot.
				if (spotBean.getElevation() == 0 && mIsNetworkAvailable) {
					double elevation = Util.getElevationFromGoogleMaps(
							currentLatLng.longitude, currentLatLng.latitude);
					spotBean.setElevation(elevation);
					Log.d(TAG, "getElevationFromGoogleMaps");
					SpotDbHandler handler = new SpotDbHandler(getActivity());
					handler.update(spotBean);
				}

				ElevDataModel model = new ElevDataModel();
				model.setElevation(spotBean.getElevation());
				model.setSpotBean(spotBean);
				datas.add(model);
			}

			return datas;
		}

		@Override
		public void onCancelled(List<ElevDataModel> result) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPostExecute(List<ElevDataModel> result) {
			// Runs on the main thread, so the fragment's visibility check and view updates happen
			// safely after the background work.
			mProgressBar.setVisibility(View.INVISIBLE);
			ReviewElevationModeFragment.this.onDataProduceProcessTaskDone(result);
		}
	}

}
