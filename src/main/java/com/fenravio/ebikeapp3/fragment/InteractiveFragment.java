/*
 * Inflates the fragment_interact layout and hands its root view and layout id to
 * BtPortionUIFragment through setupRootViewAndLayoutId.
 */
package com.fenravio.ebikeapp3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenravio.ebikeapp3.R;

public class InteractiveFragment extends BtPortionUIFragment {

	public InteractiveFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_interact, container, false);
		super.setupRootViewAndLayoutId(v, R.layout.fragment_interact);
		return v;
	}
}
