package com.fenravio.ebikeapp3.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.adapter.NearbyAdapter;

/**
 * A list fragment representing a list of nearby place types.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnNearbyPlaceTypeSelectedListener} interface.
 */

public class NearbyFragment extends ListFragment {

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface OnNearbyPlaceTypeSelectedListener {
        /**
         * Callback for when an item has been selected.
         */
        public void onNearbyPlaceTypeSelected(int position);
    }

    private String[] mTypes;
    private TypedArray mPlaceIconResId;
    private NearbyAdapter mAdapter;
    private OnNearbyPlaceTypeSelectedListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NearbyFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof OnNearbyPlaceTypeSelectedListener)) {
            // Fails at attach time instead of on the first item click.
            throw new ClassCastException("must implement OnNearbyPlaceTypeSelectedListener");
        }

        mListener = (OnNearbyPlaceTypeSelectedListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTypes = getResources().getStringArray(R.array.placetypes);

        // The icons are matched to placetypes by index, so both arrays must keep the same order
        // and length.
        mPlaceIconResId = getResources().obtainTypedArray(R.array.place_icons);

        mAdapter = new
        NearbyAdapter(getActivity(), mTypes, mPlaceIconResId);

        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby, container, false);

        ListView lv = (ListView) view.findViewById(android.R.id.list);
        // This header takes list position 0, which shifts every place type down by one.
        lv.addHeaderView((ViewGroup) inflater.inflate(R.layout.portion_nearby_header, lv, false));
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (position == 0) return;      // Header click is ignored.
        // Subtracting one turns the list position back into an index into placetypes. Position 1
        // maps to index 0.
        mListener.onNearbyPlaceTypeSelected(position - 1);
    }
}
