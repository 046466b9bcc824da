// Stand-in for Play services' FusedLocationProviderClient (no Google Play services app here).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.List;

/** Fuses the platform's GPS and network providers: fixes come from LocationManager. */
public final class FusedLocationProviderClient {

    private static final String[] PROVIDERS =
            {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** The newer of the two providers' last fixes; null when neither has one. */
    public Task<Location> getLastLocation() {
        try {
            return new Task<>(lastLocation(context.getSystemService(LocationManager.class)), null);
        } catch (SecurityException e) {
            return new Task<>(null, e);
        }
    }

    /** Every fix of either provider reaches the callback on the looper, until it is removed. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback,
            Looper looper) {
        LocationManager manager = context.getSystemService(LocationManager.class);
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(List.of(location)));
            }

            @Override
            public void onProviderEnabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(true));
            }

            @Override
            public void onProviderDisabled(String provider) {
                callback.onLocationAvailability(
                        new LocationAvailability(anyProviderEnabled(manager)));
            }
        };
        try {
            requestUpdates(manager, request, listener, looper);
            callback.listener = listener;
            return new Task<>(null, null);
        } catch (SecurityException e) {
            return new Task<>(null, e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        if (callback.listener != null) {
            context.getSystemService(LocationManager.class).removeUpdates(callback.listener);
            callback.listener = null;
        }
        return new Task<>(null, null);
    }

    static Location lastLocation(LocationManager manager) {
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getAllProviders().contains(provider)
                    ? manager.getLastKnownLocation(provider) : null;
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    static void requestUpdates(LocationManager manager, LocationRequest request,
            android.location.LocationListener listener, Looper looper) {
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.minTimeMillis(), 0, listener,
                        looper);
            }
        }
    }

    static boolean anyProviderEnabled(LocationManager manager) {
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)
                    && manager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }
}
