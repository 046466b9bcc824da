/*
 * Builds the directions url from the two points and the travel mode, then fetches and parses it
 * with GoogleParser off the main thread. The listener's start and result callbacks run on the main
 * thread. registerListener must be called before execute, because onPreExecute calls the listener
 * straight away.
 */
package com.fenravio.ebikeapp3.module.routes;

import android.os.AsyncTask;

import com.fenravio.ebikeapp3.constant.Constants;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Asks the Google directions service for a route from the first LatLng to the second and tells the
 * registered listener: start before asking, then success with the route's points or failure. The
 * Route itself is the task's result (get()).
 */
public class Routing extends AsyncTask<LatLng, Void, Route> {
    public enum TravelMode {
        /**
         * "bicycling" is the mode value the directions service reads from the url.
         */
        BIKING("bicycling");

        private final String mValue;

        TravelMode(String value) {
            mValue = value;
        }
    }

    private final TravelMode mTravelMode;
    private RoutingListener mListener;

    public Routing(TravelMode travelMode) {
        mTravelMode = travelMode;
    }

    public void registerListener(RoutingListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.onRoutingStart();
    }

    @Override
    protected Route doInBackground(LatLng... points) {
        // Origin is points[0] and destination is points[1]; passing fewer than two points throws
        // here.
        String url = Constants.GOOGLE_MAPS_URL + "/maps/api/directions/json?origin="
                + points[0].latitude + "," + points[0].longitude
                + "&destination=" + points[1].latitude + "," + points[1].longitude
                + "&mode=" + mTravelMode.mValue + "&key=" + Constants.KEY;
        return new GoogleParser(url).parse();
    }

    @Override
    protected void onPostExecute(Route route) {
        if (route == null) {
            mListener.onRoutingFailure();
        } else {
            // The route's points are wrapped in PolylineOptions, ready for a map polyline; the
            // segments are not passed on.
            mListener.onRoutingSuccess(new PolylineOptions().addAll(route.getPoints()));
        }
    }
}
