// Stand-in for Play services' LocationSettingsResponse (no Google Play services app here).
package com.google.android.gms.location;

public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
