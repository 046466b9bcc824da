/*
 * Hosts a weather screen made of a fragment and a title view, and keeps the chosen place in
 * default shared preferences. When the last known location arrives, stored coordinates make the
 * fragment refresh at once. Otherwise an async task turns the location into an address, and its
 * callback stores a "locality - country" title and the coordinates before refreshing. Buttons open
 * location search, ride-threshold preferences or a unit dialog, and their results or unit changes
 * make the fragment reload its data or redraw its bike/car icon. The prefs field is set in
 * onResume and read by both location callbacks.
 */
package com.fenravio.ebikeapp3.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.fragment.MyWeatherFragment;
import com.fenravio.ebikeapp3.fragment.dialog.WeatherUnitDialogFragment;
import com.fenravio.ebikeapp3.task.GainLocationDescriptionFromLocationAsyncTask;

public class WeatherActivity extends LocationActivity implements WeatherUnitDialogFragment.OnWeatherUnitChangeListener, GainLocationDescriptionFromLocationAsyncTask.GainLocationDescriptionFromLocationCallbacker{

    private static final String TAG = "WeatherActivity";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to choose
     * which fragment refresh to run.
     */
    private static final int REQUEST_SEARCH_LOCATION = 0;

    private static final int REQUEST_SET_WEATHER_PREFS = 1;

    /**
     * Found in onCreate; setTitle relies on it already being assigned.
     */
    private TextView titile;

    private MyWeatherFragment mFrag;

    private SharedPreferences prefs;

    /**
     * Posts the text change to the title view's message queue, so it runs on the UI thread
     * whichever thread calls it.
     */
    public void setTitle(final String text) {
        titile.post(new Runnable() {
            @Override
            public void run() {
                titile.setText(text);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches run for any resultCode, so a cancelled search or preference screen still
        // triggers a refresh; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_SEARCH_LOCATION:
                mFrag.refreshData();
                break;
            case REQUEST_SET_WEATHER_PREFS:
                // Returning from the threshold preferences only asks the fragment to redraw the
                // bike/car icon, not to reload weather data.
                mFrag.refreshBikeCarIcon();
                break;
        }
    }

    public void onBikeButtonClick(View view) {
        Intent intent = new Intent(this, WeatherPreferenceActivity.class);
        startActivityForResult(intent, REQUEST_SET_WEATHER_PREFS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        FragmentManager fm = getFragmentManager();
        mFrag = (MyWeatherFragment) (fm.findFragmentById(R.id.aw_fragment));
        titile = (TextView) findViewById(R.id.pwh_title);
    }

    @Override
    public void onGainLocationDescriptionFromLocation(Address address) {
        // if executing GainLocationDescriptionFromLocationAsyncTask successfully
        Location location = getMyLocation();
        // The editor is taken before the null check; with a null address nothing is written, so
        // any earlier title and coordinates stay stored.
        SharedPreferences.Editor edit = prefs.edit();
        if (address == null) {
            return;
        }
        // The title is locality and country joined by " - ", e.g. "Lyon - France"; a null part is
        // concatenated as the text "null".
        edit.putString("key_weather_title", address.getLocality() + " - " + address.getCountryName());
        // Without a current location only the title is saved, so the next onGetLastLocationSuccess
        // still finds no stored coordinates.
        if (location != null) {
            edit.putString("key_weather_lat", String.valueOf(location.getLatitude()));
            edit.putString("key_weather_lng", String.valueOf(location.getLongitude()));
        }
        // commit applies the changes before the title is read back on the next line.
        edit.commit();
        setTitle(prefs.getString("key_weather_title", ""));
        mFrag.refresh();
    }

    @Override
    public void onGetLastLocationSuccess(Location location) {
        super.onGetLastLocationSuccess(location);
        //If we already store the user's location in the shared preference, just use it.
        String latString = prefs.getString("key_weather_lat", "0");
        String lngString = prefs.getString("key_weather_lng", "0");
        double lat = Double.parseDouble(latString);
        double lng = Double.parseDouble(lngString);
        // A place counts as stored only when both coordinates are non-zero; e.g. lat 45.76, lng
        // 4.84 refreshes at once, while a coordinate of exactly 0 falls through to the lookup
        // below.
        if(lat != 0 && lng != 0) {
            mFrag.refresh();
            return;
        }
        //Otherwise, resolve a description for the current location
        if (location == null) {
            Toast.makeText(this, getString(R.string.error_gps_location), Toast.LENGTH_SHORT).show();
            return;
        }
        // The activity serves as both context and callback; the result arrives in
        // onGainLocationDescriptionFromLocation.
        GainLocationDescriptionFromLocationAsyncTask task = new GainLocationDescriptionFromLocationAsyncTask(this, this);
        task.execute(location);
    }

    @Override
    public void onResume() {
        super.onResume();
        // prefs is assigned here and read by both location callbacks, which need it set before
        // they run.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String title = prefs.getString("key_weather_title", "");
        setTitle(title);
    }

    public void onSetLocateButtonClick(View view) {
        Intent intent = new Intent(this, SearchLocationActivity.class);
        startActivityForResult(intent, REQUEST_SEARCH_LOCATION);
    }

    public void onSettingButtonClick(View view) {
        WeatherUnitDialogFragment frag = WeatherUnitDialogFragment.createInstance();
        // The dialog reports back through OnWeatherUnitChangeListener, which this activity
        // implements as onUnitChanged.
        frag.show(getSupportFragmentManager(), "unit");
    }

    @Override
    public void onUnitChanged() {
        // A unit change alters the displayed values, so the fragment reloads its data.
        mFrag.refreshData();
    }
}
