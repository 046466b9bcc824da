/*
 * Owns a GoogleLocationModule for the service's whole life: it is created, initialised and
 * connected in onCreate and disconnected in onDestroy. When the module reports that it is
 * connected, updates are requested and the last known location goes to the onConnected hook. Every
 * later location passes through isBetterLocation before it is kept. Subclasses override
 * onConnected and read getBetterLocation. The location handed to onConnected is not stored, so
 * getBetterLocation returns null until the first update arrives.
 */
package com.fenravio.ebikeapp3.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.fenravio.ebikeapp3.mapkit.GoogleLocationModule;

/**
 * Base of the services that follow the rider's location: connects to the location service while
 * it runs, hands the first fix to onConnected and every later fix to onLocationChanged, and keeps
 * the better of the fixes so far.
 */
public class LocationService extends Service implements GoogleLocationModule.GoogleLocationModuleCallbacker
{
    /**
     * A fix this much newer replaces the kept one whatever its accuracy.
     */
    private static final long TWO_MINUTES = 2 * 60 * 1000;
    private GoogleLocationModule mLocationModule;
    private Location mBetterLocation;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationModule = new GoogleLocationModule(this, this);
        mLocationModule.init();
        mLocationModule.connect();
    }

    @Override
    public void onDestroy() {
        mLocationModule.disconnect();
        super.onDestroy();
    }

    @Override
    public void onLocationServiceConnected() {
        // Updates are requested first, then the last known location is handed on.
        mLocationModule.requestLocationUpdate();
        onConnected(mLocationModule.getLastKnownLocation());
    }

    /**
     * The last known fix when the location service connects; null when none is known yet.
     */
    public void onConnected(Location location) {
    }

    @Override
    public void onLocationChanged(Location location) {
        if (isBetterLocation(location)) {
            mBetterLocation = location;
        }
    }

    public Location getBetterLocation() {
        return mBetterLocation;
    }

    /**
     * A newer fix is better unless it is less accurate and not two minutes newer.
     */
    private boolean isBetterLocation(Location location) {
        if (mBetterLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - mBetterLocation.getTime();
        // Example: a kept location with 10 m accuracy and a new one three minutes later at 50 m:
        // 180000 is more than 120000, so the new one wins.
        if (timeDelta > TWO_MINUTES) {
            return true;
        }
        // A location 30 s newer at 20 m loses to a kept one at 10 m, since a smaller accuracy
        // value is better; an older location always loses here.
        return timeDelta >= 0 && location.getAccuracy() <= mBetterLocation.getAccuracy();
    }
}
