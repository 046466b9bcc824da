// Stand-in for Play services' LocationResult (no Google Play services app here).
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /** Oldest first. */
    public List<Location> getLocations() {
        return locations;
    }

    @Override
    public String toString() {
        return "LocationResult" + locations;
    }
}
