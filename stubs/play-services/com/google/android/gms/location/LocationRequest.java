// Stand-in for Play services' LocationRequest (no Google Play services app here).
package com.google.android.gms.location;

/** How often to ask the platform's providers; the stand-in uses both GPS and network. */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 60 * 60 * 1000;
    private long fastestInterval = -1;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Both providers serve every priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    /** The least time between two fixes: the fastest interval, else the interval. */
    long minTimeMillis() {
        return fastestInterval >= 0 ? fastestInterval : interval;
    }
}
