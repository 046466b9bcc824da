/*
 * Wraps the GoogleMap held by the host activity's SupportMapFragment with id R.id.map and moves
 * its camera. mMap is filled by setUpMapIfNeeded or, after the activity is recreated, by
 * retainMapInstance. Both animateCamera methods use mMap directly, so one of those calls must
 * first have produced a non-null map.
 */
package com.fenravio.ebikeapp3.module.util;

import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.fenravio.ebikeapp3.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GmapModule {

	private FragmentActivity mHost;
	private GoogleMap mMap;

	/**
	 * A null location is ignored; the zoom is a whole map zoom level.
	 */
	public void animateCamera(Location loc, int zoom) {
		if (loc != null) {
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(
					loc.getLatitude(), loc.getLongitude()), zoom);
			mMap.animateCamera(update);
		}
	}
	
	public void animateCamera(CameraPosition pos) {
		if (pos != null) {
			CameraUpdate update = CameraUpdateFactory.newCameraPosition(pos);
			mMap.animateCamera(update);
		}
	}

	public GoogleMap getGmap() {
		return mMap;
	}

	public GmapModule(FragmentActivity host) {
		mHost = host;
	}
	
	private void setUpMap() {
	}

	public void retainMapInstance(Bundle savedInstanceState) {
		SupportMapFragment frag = ((SupportMapFragment) mHost
				.getSupportFragmentManager().findFragmentById(R.id.map));
		// On first creation the fragment is kept across configuration changes. On recreation the
		// map is read back from that retained fragment.
		if (savedInstanceState == null) {
			frag.setRetainInstance(true);
		} else {
			// reuse the retained map instance
			mMap = frag.getMap();
		}
	}

	/**
	 * Queries the fragment only while no map is held. getMap can return null before the map is
	 * ready, in which case a later call tries again.
	 */
	public void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) mHost.getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}

	}
}
