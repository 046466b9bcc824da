// Stand-in for Play services' LocationListener (no Google Play services app here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
