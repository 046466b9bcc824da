/*
 * Shows three image buttons that each start an activity: records history, route planning and trip
 * recording. onCreateView binds the buttons with this fragment as their click listener and passes
 * the root view and layout id to BtPortionUIFragment. For trip recording the intent action depends
 * on whether RecordLocationService is already running.
 */
package com.fenravio.ebikeapp3.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.activity.RecordActivity;
import com.fenravio.ebikeapp3.activity.RecordsEntryActivity;
import com.fenravio.ebikeapp3.activity.RoutePlanActivity;
import com.fenravio.ebikeapp3.module.util.Util;
import com.fenravio.ebikeapp3.service.RecordLocationService;

public class MyJourneyFragment extends BtPortionUIFragment implements
		View.OnClickListener {
	private ImageButton mHistory;
	private ImageButton mRoutePlan;
	private ImageButton mTripRecord;

	public MyJourneyFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.pmjh_btn:
			intent = new Intent(getActivity(), RecordsEntryActivity.class);
			break;
		case R.id.pmjr_btn:
			intent = new Intent(getActivity(), RoutePlanActivity.class);
			break;
		case R.id.pmjtr_btn:
			intent = new Intent(getActivity(), RecordActivity.class);
			// The action is "actionnewrecord" when the service is not running and "arr" when it
			// is, so RecordActivity can tell the two cases apart.
			if (!Util.isMyServiceRunning(RecordLocationService.class,
					getActivity())) {
				intent.setAction("actionnewrecord");
			} else {
				intent.setAction("arr");
			}
			break;
		default:
			// Any other view id returns without starting anything.
			return;
		}
		startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_my_journey, container, false);

		mHistory = (ImageButton) v.findViewById(R.id.pmjh_btn);
		mHistory.setOnClickListener(this);
		mRoutePlan = (ImageButton) v.findViewById(R.id.pmjr_btn);
		mRoutePlan.setOnClickListener(this);
		mTripRecord = (ImageButton) v.findViewById(R.id.pmjtr_btn);
		mTripRecord.setOnClickListener(this);

		super.setupRootViewAndLayoutId(v, R.layout.fragment_my_journey);
		return v;
	}
}
