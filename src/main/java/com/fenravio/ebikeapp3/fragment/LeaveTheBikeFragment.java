/*
 * Shows a map with the device location layer turned on. Each resume calls setUpMapIfNeeded, which,
 * while no map has arrived, finds the child SupportMapFragment with id litemap and asks for its
 * map asynchronously. The callback stores the map and calls setUpMap, after which later resumes
 * skip the request.
 */
package com.fenravio.ebikeapp3.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenravio.ebikeapp3.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class LeaveTheBikeFragment extends Fragment {
	/**
	 * Null until the asynchronous map callback has run.
	 */
	private GoogleMap mMap;

	private FragmentActivity mHostActivity;

	public LeaveTheBikeFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity, or this cast throws ClassCastException.
		mHostActivity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_leave_the_bike, container,
				false);
	}

	@Override
	public void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	public void setUpMap() {
		// Turning on the location layer throws SecurityException when location permission has not
		// been granted.
		mMap.setMyLocationEnabled(true);
	}

	public void setUpMapIfNeeded() {
		// A resume that comes before the callback has stored the map issues another request.
		if (mMap == null) {
			SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.litemap);
			
			mapFragment.getMapAsync(new OnMapReadyCallback() {	
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mMap = googleMap;
					setUpMap();
				}
			});
		}
	}
}
