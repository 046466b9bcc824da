/*
 * Lists saved haunts in a ListView with a header row and forwards taps and deletions to the host
 * activity through HauntFragmentCallbacker. The beans are loaded from HauntDbHandler once in
 * onCreate and handed to a HauntAdapter; later changes go through addHauntToList and
 * removeHauntToList. The header is added before the adapter is set, so list position 0 is the
 * header and haunts start at position 1. refresh redraws the visible rows on the UI thread.
 */
package com.fenravio.ebikeapp3.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.adapter.HauntAdapter;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.HauntBean;
import com.fenravio.ebikeapp3.db.handler.HauntDbHandler;

import java.util.List;

public class HauntFragment extends Fragment implements AdapterView.OnItemClickListener, HauntAdapter.OnDeleteHauntListener {
    /**
     * The host activity must implement this; onAttach casts it without a check, throwing
     * ClassCastException otherwise.
     */
    public static interface HauntFragmentCallbacker {
        void onHeaderOfHauntListSelected();

        void onHauntDeleteButtonClick(HauntBean bean);

        void onHauntSelected(HauntBean bean);
    }

    private static final String TAG = "HauntFragment";
    private HauntAdapter mAdapter;
    private List<Bean> mBeans;

    private ListView mListView;

    private HauntFragmentCallbacker mListener;

    private List<Bean> loadBeans() {
        final HauntDbHandler hauntDb = new HauntDbHandler(getActivity());

        return hauntDb.query(null, null);
    }

    public void addHauntToList(Bean bean) {
        mAdapter.add(bean);
        refresh();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (HauntFragmentCallbacker) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        mBeans = loadBeans();
        mAdapter = new HauntAdapter(getActivity(), mBeans, this);
        // The adapter wraps the same list object held in mBeans, so adapter changes are seen
        // through mBeans too.
        mAdapter.setNotifyOnChange(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        final View view = inflater.inflate(R.layout.fragment_haunt, container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        final ViewGroup header = (ViewGroup) inflater.inflate(R.layout.portion_haunt_header, mListView, false);
        // Adding the header before setAdapter places it at position 0, which onItemClick relies
        // on.
        mListView.addHeaderView(header);

        mListView.setAdapter(mAdapter);


        return view;
    }

    @Override
    public void onDeleteHauntButtonClick(Object tag) {
        // Deletion itself is left to the host; this only redraws, so the row disappears only if
        // the host also calls removeHauntToList.
        mListener.onHauntDeleteButtonClick((HauntBean) tag);

        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header; any other row reads its HauntBean from the row view's tag.
        if (position > 0) {
            final HauntBean bean = (HauntBean) view.getTag();
            mListener.onHauntSelected(bean);

        }
        else {
            mListener.onHeaderOfHauntListSelected();

        }


    }

    public void refresh() {
        // Goes through runOnUiThread so it may be called from any thread; invalidateViews redraws
        // the rows currently on screen.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mListView.invalidateViews();

            }
        });
    }

    public void removeHauntToList(Bean bean) {
        // Unlike addHauntToList, no refresh follows the removal here.
        mAdapter.remove(bean);
    }

    public void setEmptyText(CharSequence text) {
        final View emptyView = mListView.getEmptyView();

        // getEmptyView returns null when no empty view is set, which fails this check, so nothing
        // happens.
        if (emptyView instanceof TextView)
            ((TextView) emptyView).setText(text);
    }
}
