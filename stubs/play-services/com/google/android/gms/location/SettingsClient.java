// Stand-in for Play services' SettingsClient (no Google Play services app here).
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

/** Checks the platform's location settings: they do when the GPS or network provider is on. */
public final class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /** Fails, resolvably on the system's location settings screen, when both providers are off. */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = context.getSystemService(LocationManager.class);
        if (FusedLocationProviderClient.anyProviderEnabled(manager)) {
            return new Task<>(new LocationSettingsResponse(), null);
        }
        return new Task<>(null, new ResolvableApiException("location is off",
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}
