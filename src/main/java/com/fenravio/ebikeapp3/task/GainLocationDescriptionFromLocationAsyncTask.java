/*
 * Reverse-geocodes one Location into an Address on a background thread with the platform Geocoder.
 * The result goes to the callbacker on the main thread. Only the first Location argument is used.
 * Each failure path (no geocoder backend, an IOException, no match) ends in a null result rather
 * than an exception.
 */
package com.fenravio.ebikeapp3.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GainLocationDescriptionFromLocationAsyncTask extends AsyncTask<Location, Void, Address> {
    private static final String TAG = "GainLocationAsyncTask";
    /**
     * Only gates the error logs in doInBackground; what the task returns is the same either way.
     */
    private static final boolean DEBUG = true;
    private GainLocationDescriptionFromLocationCallbacker callbacker;
    /**
     * Set on the background thread to the match found; onPostExecute uses its own parameter, not
     * this field.
     */
    private Address address;
    private Context context;

    public interface GainLocationDescriptionFromLocationCallbacker {
        void onGainLocationDescriptionFromLocation(Address address);
    }

    public GainLocationDescriptionFromLocationAsyncTask(Context context, GainLocationDescriptionFromLocationCallbacker callbacker) {
        this.callbacker = callbacker;
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Address doInBackground(Location... params) {
        List<Address> addresses = null;

        // Without a geocoder backend on the device a lookup cannot work, so the task returns null
        // at once.
        if (!Geocoder.isPresent()) {
            if (DEBUG) {
                Log.e(TAG, "Geocoder.isPresent() = false");
            }
            return null;
        }

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // maxResults of 1 asks for at most one match, which is the one taken below.
            addresses = geocoder.getFromLocation(params[0].getLatitude(), params[0].getLongitude(), 1);
        } catch (IOException e) {
            // An IOException leaves addresses null, which the next check turns into a null result.
            e.printStackTrace();
        }

        if (addresses == null) {
            if (DEBUG) {
                Log.e(TAG, "addresses = null");
            }
            return null;
        }

        if (addresses.size() == 0) {
            if (DEBUG) {
                Log.e(TAG, "addresses size is 0");
            }
            return null;
        }

        address = addresses.get(0);

        return address;
    }

    @Override
    public void onPostExecute(Address address) {
        super.onPostExecute(address);
        // The callbacker must not be null and has to cope with a null address from any of the
        // early returns.
        this.callbacker.onGainLocationDescriptionFromLocation(address);
    }
}
