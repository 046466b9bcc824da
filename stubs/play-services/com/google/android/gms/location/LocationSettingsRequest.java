// Stand-in for Play services' LocationSettingsRequest (no Google Play services app here).
package com.google.android.gms.location;

/** The stand-in's settings check asks only for a provider that is on, whatever the requests. */
public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
