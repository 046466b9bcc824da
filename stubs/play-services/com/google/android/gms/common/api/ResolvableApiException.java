// Stand-in for Play services' ResolvableApiException (no Google Play services app here).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/** A failure the user can mend on the screen the intent opens. */
public class ResolvableApiException extends Exception {

    private final Intent resolution;

    public ResolvableApiException(String message, Intent resolution) {
        super(message);
        this.resolution = resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
    }
}
