/*
 * Lets the user type a place name, looks it up on a background task, and stores the result's
 * display title and coordinates in the default shared preferences under the weather keys, then
 * returns RESULT_OK. If the name gives no address, the device's current location from
 * LocationActivity is reverse-looked-up instead, and that result is stored with the device's
 * coordinates. Cancelling or failing lookups leave the preferences untouched.
 */
package com.fenravio.ebikeapp3.activity;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.module.util.Util;
import com.fenravio.ebikeapp3.task.GainLocationDescriptionFromLocationAsyncTask;
import com.fenravio.ebikeapp3.task.GainLocationDescriptionFromNameAsyncTask;

public class SearchLocationActivity extends LocationActivity
          implements
                GainLocationDescriptionFromNameAsyncTask.GainLocationDescriptionFromNameCallbacker,
                GainLocationDescriptionFromLocationAsyncTask.GainLocationDescriptionFromLocationCallbacker{

    private static final String TAG = "SearchLocationActivity";

    private EditText mEditText;
    private SharedPreferences prefs;

    /**
     * The title is city or state plus the country, e.g. locality "Lyon" and country "France" give
     * "Lyon - France"; with neither city nor state it is the country alone. commit writes the
     * values synchronously before the caller finishes.
     */
    private void recordFavorLocation(String city, String state, String country, String lat, String lng) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        
        String cityFavor = city;
        if (city != null) {
            cityFavor = city + " - " + country;
        } else if (state != null) {
            cityFavor = state + " - " + country;
        } else {
            cityFavor = country;
        }
        editor.putString("key_weather_title", cityFavor);
        editor.putString("key_weather_lat", lat);
        editor.putString("key_weather_lng", lng);
        editor.commit();
    }

    public void onCityInputCancel(View v) {
    setResult(RESULT_CANCELED);
        finish();
    }

    public void onCityInputDone(View v) {
        // Without a network connection a toast is shown and no lookup starts, so the dialog stays
        // open.
        if(!Util.isOnline(this)) {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        
        final String name = mEditText.getText().toString();
        GainLocationDescriptionFromNameAsyncTask task = 
                   new GainLocationDescriptionFromNameAsyncTask(this, this);
        task.execute(name);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
            // Window features have to be requested before content is set, so this runs before
            // setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(R.drawable.bkg_rect_black);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_lookup_my_location);

            mEditText = (EditText)findViewById(R.id.dlml_editText);
    }

    @Override
    public void onGainLocationDescriptionFromLocation(Address address) {
        // A null address ends the flow quietly, with no result set, and the dialog stays open.
        if (address == null) {
            return;
        }
        
        Log.d(TAG, "address = " + address);
        Location location = getMyLocation();
        recordFavorLocation(address.getLocality(), address.getAdminArea(), 
                address.getCountryName(), String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()));
        setResult(RESULT_OK);
        finish();       
    }

    @Override
    public void onGainLocationDescriptionFromName(Address address) {
        if (address != null) {
            recordFavorLocation(address.getLocality(), address.getAdminArea(), 
                    address.getCountryName(), String.valueOf(address.getLatitude()),
                    String.valueOf(address.getLongitude()));
            setResult(RESULT_OK);
            finish();
        } else {
            Location location = getMyLocation();
            if (location == null) {
                Log.e(TAG, "my location is null");
                return;
            }
            // No address found for the name: fall back to the current location
            GainLocationDescriptionFromLocationAsyncTask task =
                               new GainLocationDescriptionFromLocationAsyncTask(this, this);
            task.execute(location);
        }
    }

}
