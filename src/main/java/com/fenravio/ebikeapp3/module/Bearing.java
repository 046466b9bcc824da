/*
 * Tracks distance and bearing between successive positions. Each inputLocation overload reduces
 * its argument to latitude and longitude. That point is compared with the previously stored one
 * through Location.distanceBetween and then kept for the next call.
 */
package com.fenravio.ebikeapp3.module;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class Bearing {
	private double mBearing = 0.0;
	private double latOld;
	private double lonOld;
	private float mDistance = 0;

	public double getBearing() {
		return mBearing;
	}

	public float getDistance() {
		return mDistance;
	}

	public void inputLocation(Location loc) {
		inputLocation(loc.getLatitude(), loc.getLongitude());
	}

	public void inputLocation(LatLng latLng) {
		inputLocation(latLng.latitude, latLng.longitude);
	}

	public void inputLocation(double lat, double lon) {
		float[] results = new float[3];
		// Both stored coordinates start at zero, so the first call only records the point. So does
		// any call made while a stored coordinate is zero.
		if (latOld != 0 && lonOld != 0) {
			Location.distanceBetween(latOld, lonOld, lat, lon, results);
			mDistance = results[0];
			setBearing(results[1]);
			// results[2] is the final bearing, and this second call leaves it as mBearing.
			setBearing(results[2]);
		}

		lonOld = lon;
		latOld = lat;
	}

	public void setBearing(double angle) {
		if (angle == mBearing)
			return;
		mBearing = angle;

	}


}
