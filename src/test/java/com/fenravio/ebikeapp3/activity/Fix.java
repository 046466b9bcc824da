/*
 * Builds a GPS Location at the given coordinates, stamped with both the wall clock and the
 * elapsed-realtime clock at the moment of the call. Code that judges a location's age by either
 * clock therefore sees it as just taken.
 */
package com.fenravio.ebikeapp3.activity;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

/** A location fix as the platform's GPS gives it now. */
final class Fix {

    private Fix() {
    }

    static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
