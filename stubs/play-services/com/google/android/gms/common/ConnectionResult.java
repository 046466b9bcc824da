// Stand-in for Play services' ConnectionResult (no Google Play services app here).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/** Why a GoogleApiClient failed to connect; the stand-in offers no resolution. */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    /** Does nothing: there is no resolution to start. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
    }
}
