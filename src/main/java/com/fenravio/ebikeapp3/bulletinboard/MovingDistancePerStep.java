/*
 * Turns successive location updates into the distance between the last two fixes and republishes
 * that distance to its own observers. It subscribes to sources through addDataSource, and update
 * reacts only when the source is a MyLocation.
 */
package com.fenravio.ebikeapp3.bulletinboard;

import android.location.Location;

import java.util.Observable;
import java.util.Observer;

public class MovingDistancePerStep extends Observable implements Observer {
    
    private float mMovingDistance;

    private Location mLastLocation = null;

    public void addDataSource(Observable data) {
        data.addObserver(this);
    }
    
    public float getMovingDistanceOfTwoPoints() {
        return mMovingDistance;
    }
    
    /**
     * Sets the value and notifies observers directly; update takes this same path once it has a
     * distance.
     */
    public void setMovingDistance(float movingDistance) {
        mMovingDistance = movingDistance;
        setChanged();
        notifyObservers();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MyLocation) {
            MyLocation location = (MyLocation) observable ;
            Location curLocation = location.getLocation() ;
            // The first fix only seeds mLastLocation; nothing is published until a second fix
            // arrives.
            if (mLastLocation != null) {
                // Location.distanceBetween writes the distance in meters to result[0] and bearings
                // to the later slots, so three slots are needed.
                float[] result = {0,0,0} ;
                Location.distanceBetween(
                        mLastLocation.getLatitude(),
                        mLastLocation.getLongitude(),
                        curLocation.getLatitude(),
                        curLocation.getLongitude(),
                        result
                );
                setMovingDistance(result[0]);
            }
            // Stored after measuring, so the next update measures from this fix.
            mLastLocation = curLocation ;
        }
    }
}
