// Stand-in for Play services' LocationCallback (no Google Play services app here).
package com.google.android.gms.location;

public abstract class LocationCallback {

    /** The platform listener that hands this callback its fixes, while it is registered. */
    android.location.LocationListener listener;

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
