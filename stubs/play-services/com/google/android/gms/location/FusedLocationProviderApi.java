// Stand-in for Play services' FusedLocationProviderApi (no Google Play services app here).
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/** The older way to the platform's fixes, through a connected GoogleApiClient. */
public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /** The newer of the two providers' last fixes; null when neither has one. */
    public Location getLastLocation(GoogleApiClient client) {
        return FusedLocationProviderClient.lastLocation(manager(client));
    }

    /**
     * Every fix reaches the listener on this thread's looper while the client stays connected;
     * the first fix after a disconnect ends the request.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        LocationManager manager = manager(client);
        FusedLocationProviderClient.requestUpdates(manager, request,
                new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (client.isConnected()) {
                            listener.onLocationChanged(location);
                        } else {
                            manager.removeUpdates(this);
                        }
                    }
                }, Looper.myLooper());
    }

    private static LocationManager manager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return client.getContext().getSystemService(LocationManager.class);
    }
}
