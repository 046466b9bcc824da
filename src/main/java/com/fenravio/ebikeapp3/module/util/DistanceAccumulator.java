/*
 * Sums straight-line distances in meters between consecutive points, using
 * Location.distanceBetween; the first point only sets the start, and the total never resets.
 */
package com.fenravio.ebikeapp3.module.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class DistanceAccumulator
{
    private LatLng mLastPoint;
    /**
     * Three slots let distanceBetween also write bearings; only index 0, the distance, is read.
     */
    private float[] mResults = new float[3];
    private float sum;

    public void addPoint(Location location)
    {
        this.addPoint(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    public void addPoint(LatLng point)
    {
        if (this.mLastPoint != null)
        {
            Location.distanceBetween(this.mLastPoint.latitude, this.mLastPoint.longitude, point.latitude, point.longitude, this.mResults);
            this.sum += this.mResults[0];
        }

        this.mLastPoint = point;
    }

    public float getResult()
    {
        return this.sum;
    }
}
