// Stand-in for Google Maps' UiSettings (play-services-maps needs the Play services app).
package com.google.android.gms.maps;

/** The map's control flags, all on at first; the stand-in shows no controls. */
public final class UiSettings {

    private boolean compassEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
