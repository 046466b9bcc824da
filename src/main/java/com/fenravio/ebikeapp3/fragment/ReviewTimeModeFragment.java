/*
 * Lists a travel's spots in a horizontal RecyclerView through TimelineSpotAdapter, taking the list
 * from the host's SpotBeansSourcer. Tapping an item passes that spot and its adapter position to
 * the host's OnDemandReviewSpotCallbacker. Both host interfaces are checked in onAttach, which
 * runs before onCreateView uses them, and an edit reloads the whole list.
 */
package com.fenravio.ebikeapp3.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.adapter.TimelineSpotAdapter;
import com.fenravio.ebikeapp3.callbacker.OnDemandReviewSpotCallbacker;
import com.fenravio.ebikeapp3.callbacker.SpotBeansSourcer;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.SpotBean;
import com.fenravio.ebikeapp3.db.bean.TravelRecordBean;
import com.fenravio.ebikeapp3.db.handler.SpotDbHandler;

import java.util.List;

public class ReviewTimeModeFragment extends Fragment {
    private static final String TAG = ReviewTimeModeFragment.class.getSimpleName();
    private static final String KEY_TRAVEL_BEAN = "keytravelbean";
    private OnDemandReviewSpotCallbacker mOnDemandReviewSpotCallBacker;
    private TimelineSpotAdapter mAdapter;
    private SpotBeansSourcer mSpotBeansSourcer;

    /**
     * Queries the spots of this record's travel id directly from SpotDbHandler.
     */
    private List<Bean> loadBeans() {
        TravelRecordBean travelRecordBean = getTravelRecordBean();
        SpotDbHandler handler = new SpotDbHandler(getActivity());
        return handler.queryByTravelId(travelRecordBean.getId());
    }

    public static ReviewTimeModeFragment newInstance(TravelRecordBean travelRecordBean) {
        ReviewTimeModeFragment fragment = new ReviewTimeModeFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_TRAVEL_BEAN, travelRecordBean);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reads the bean stored by newInstance, so the fragment must be created through it.
     */
    public TravelRecordBean getTravelRecordBean() {
        return getArguments().getParcelable(KEY_TRAVEL_BEAN);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnDemandReviewSpotCallbacker)) {
            throw new ClassCastException("host activity must implements OnDemandReviewSpotCallBacker");
        }
        this.mOnDemandReviewSpotCallBacker = (OnDemandReviewSpotCallbacker) context;
        if (!(context instanceof SpotBeansSourcer)) {
            throw new ClassCastException("host activity must implements SpotBeansSourcer");
        }
        this.mSpotBeansSourcer = (SpotBeansSourcer) context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The click handler reads mAdapter at click time, so it always uses the current bean list.
        this.mAdapter = new TimelineSpotAdapter(getContext(), new TimelineSpotAdapter.ISpotViewHolderClicks() {
            public void onItemClick(int position) {
                SpotBean spot = (SpotBean) mAdapter.getItem(position);
                mOnDemandReviewSpotCallBacker.onDemandReviewSpot(spot, position);
            }
        });
        // Beans are set before the adapter is attached to the RecyclerView.
        this.mAdapter.setBeans(this.mSpotBeansSourcer.getSpotBeans());
        View view = inflater.inflate(R.layout.fragment_review_time_mode, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.frtm_list);
        rv.setLayoutManager(layoutManager);

        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(this.mAdapter);

        return view;
    }

    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    /**
     * Ignores bean and position and re-reads the full list from the host. It does nothing before
     * onCreateView has created the adapter.
     */
    public void oneOfspotBeanHasBeenEdited(SpotBean bean, int position) {
        if (this.mAdapter != null) {
            this.mAdapter.setBeans(this.mSpotBeansSourcer.getSpotBeans());
            this.mAdapter.notifyDataSetChanged();
        }
    }
}
