/*
 * Holds one fixed latitude and longitude pair, which PolylineEncoder rounds to 1e-5 degrees when
 * it encodes the track.
 */
package com.fenravio.ebikeapp3.module.polylineencoder;

/**
 * One point of a Track, in degrees.
 */
public class Trackpoint {
    private double mLatitude;
    private double mLongitude;

    public Trackpoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
