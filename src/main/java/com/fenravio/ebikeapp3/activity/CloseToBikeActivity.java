/*
 * Shows the weather at the device's location with a ride or don't-ride verdict, the locality and
 * country, and photos of three nearby places of the place type last chosen in the default
 * preferences. When LocationActivity delivers a location to onGetLastLocationSuccess, the code
 * either reuses the three PNGs cached by an earlier instance or starts a new nearby search, then
 * requests weather and a reverse-geocoded address. The cached file paths, last location and type
 * indexes are static, so they outlive any one instance. Search results reach onResponse, which
 * loads three photos, shows and saves them, and records which type the cache belongs to. Tapping
 * any photo opens PlaceToGoActivity for the same type.
 */
package com.fenravio.ebikeapp3.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenravio.ebikeapp3.App;
import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.WeatherContext;
import com.fenravio.ebikeapp3.constant.Constants;
import com.fenravio.ebikeapp3.constant.WeatherConsts;
import com.fenravio.ebikeapp3.module.RideSuggest;
import com.fenravio.ebikeapp3.module.WeatherIconMapper;
import com.fenravio.ebikeapp3.module.preference.PrefsUtility;
import com.fenravio.ebikeapp3.module.preference.weather.WeatherPrefs;
import com.fenravio.ebikeapp3.module.util.Util;
import com.fenravio.ebikeapp3.task.GainLocationDescriptionFromLocationAsyncTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTool;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Document;

import placesearch.GooglePlaceSearch;

/**
 * Receives three asynchronous results: search results in onResponse, photo taps in onClick and the
 * reverse-geocoded address in onGainLocationDescriptionFromLocation.
 */
public class CloseToBikeActivity extends LocationActivity implements GooglePlaceSearch.Listener, View.OnClickListener, GainLocationDescriptionFromLocationAsyncTask.GainLocationDescriptionFromLocationCallbacker {
        private String TAG = "CloseToBikeActivity";
        public static final String NAME_BT_DEVICE = "name_bt_device";

        /**
         * Picks one of the three slots: ID1 to ID3 map to actb_place1 to actb_place3 and to
         * actb_place_holder1 to actb_place_holder3.
         */
        public enum PIC_ID{
                ID1,
                ID2,
                ID3
        }

        /**
         * Photo references from the latest search, in result order; onResponse loads only the
         * first three.
         */
        public final ArrayList<String> array_photo = new ArrayList<String>();
        /**
         * sCachePlaceTypeIndex : cache the last type selected by user which related to the
         * pictures cached
         */
        private static int sCachePlaceTypeIndex = -1;
        /**
         * sLastTypeIndex : the last type user select
         */
        private static int sLastTypeIndex = -1;
        /**
         * All three slots share one click handler, so any tap does the same thing.
         */
        private ImageView place1Pic, place2Pic, place3Pic;
        /**
         * Root view actb_root; every text view and placeholder lookup in this class goes through
         * it.
         */
        private View mHeadView;
        private GooglePlaceSearch mGooglePlaceSearch;
        /**
         * Location seen on the previous onGetLastLocationSuccess; the next call measures the
         * distance from it to decide whether the user moved more than 100 m.
         */
        private static Location sLastLocation;

        private WeatherClient weatherClient;
        private SharedPreferences mPrefs;
        /**
         * mPrefsKey and weatherUnit are both built from the same "key_weather_unit" value in
         * onCreate, so the ride verdict and the displayed unit agree.
         */
        private WeatherPrefs mPrefsKey;
        private WeatherConsts.WeatherUnit weatherUnit;

        /**
         * save these cached picture file path in order to shared between activity
         * instances
         */
        private static String PIC1_PATH, PIC2_PATH, PIC3_PATH;

        /**
         * Returns true only when all three static paths are set and all three files exist. The
         * slots are filled in order, so when the second file is missing the first slot has already
         * been loaded and its placeholder hidden before false is returned; the caller then runs a
         * new search that replaces the images.
         */
        private boolean useCacheNearbyPlaceData() {
                if (PIC1_PATH == null) {
                        Log.e(TAG, "PIC1_PATH = null");
                        return false;
                }
                if (PIC2_PATH == null) {
                        Log.e(TAG, "PIC2_PATH = null");
                        return false;
                }
                if (PIC3_PATH == null) {
                        Log.e(TAG, "PIC3_PATH = null");
                        return false;
                }

                File pic1 = new File(PIC1_PATH);
                File pic2 = new File(PIC2_PATH);
                File pic3 = new File(PIC3_PATH);

                if (pic1.exists()) {
                        Picasso.with(this).load(pic1).into(place1Pic);
                        hidePlaceHolder(PIC_ID.ID1);
                } else {
                        Log.e(TAG, "cache file not exist");
                        return false;
                }

                if (pic2.exists()) {
                        Picasso.with(this).load(pic2).into(place2Pic);
                        hidePlaceHolder(PIC_ID.ID2);
                } else {
                        Log.e(TAG, "cache file not exist");
                        return false;
                }

                if (pic3.exists()) {
                        Picasso.with(this).load(pic3).into(place3Pic);
                        hidePlaceHolder(PIC_ID.ID3);
                } else {
                        Log.e(TAG, "cache file not exist");
                        return false;
                }

                {
                        // Reached only when sLastTypeIndex equals the current type and is not -1,
                        // because onGetLastLocationSuccess sends every other case to a new search.
                        String names[] = getResources()
                                .getStringArray(R.array.placetypes);
                        if (sLastTypeIndex < names.length) {
                                setPlaceTypeText(names[sLastTypeIndex]);
                        }
                }

                return true;
        }

        /**
         * INVISIBLE hides the placeholder but keeps its layout space. It is called on cache reuse
         * and in each photo callback, even when the photo came back null.
         */
        private void hidePlaceHolder(PIC_ID picId) {
                View placeHolder = null;
                switch (picId) {
                        case ID1:
                                placeHolder = mHeadView
                                        .findViewById(R.id.actb_place_holder1);
                                break;
                        case ID2:
                                placeHolder = mHeadView
                                        .findViewById(R.id.actb_place_holder2);
                                break;
                        case ID3:
                                placeHolder = mHeadView
                                        .findViewById(R.id.actb_place_holder3);
                                break;
                }
                if (placeHolder != null) {
                        placeHolder.setVisibility(View.INVISIBLE);
                }
        }

        /**
         * Writes the bitmap as a PNG named fileName + ".png" in the app's cache directory,
         * replacing any earlier file of that name; PNG is lossless, so the quality value 100 has
         * no effect. The absolute path is returned whether or not the write succeeded, and
         * useCacheNearbyPlaceData checks that the file exists before using it.
         */
        private String saveToInternalSorage(Bitmap bitmapImage, String fileName) {
                File directory = this.getCacheDir();
                File mypath = new File(directory, fileName + ".png");
                FileOutputStream fos = null;
                try {
                        fos = new FileOutputStream(mypath);
                        bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                } catch (FileNotFoundException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                } catch (IOException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                }
                return mypath.getAbsolutePath();
        }

    /**
     * Strictly greater than 100 m: a distance of 100.0 gives false and 100.5 gives true.
     */
    private boolean haveMove(float moveDistanceInMeters) {
        return moveDistanceInMeters > 100;
    }

    /**
     * Without a location the address label keeps its previous text; otherwise the address arrives
     * later in onGainLocationDescriptionFromLocation.
     */
    private void setupLocationName() {
        final Location location = getMyLocation();
        if (location == null) return;
        new GainLocationDescriptionFromLocationAsyncTask(this, this).execute(location);
    }

    /**
     * Passes longitude, then latitude, to WeatherRequest. Weather errors are ignored and leave the
     * views as they were, and connection errors show a short toast. On success,
     * updateCurrentWeather moves the view changes onto the UI thread itself.
     */
    private void tryToQueryWeatherInfo() {
        Log.d(TAG, "tryToQueryWeatherInfo");
        final Location location = getMyLocation();
        if (location == null) {
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        weatherClient.getCurrentCondition(new WeatherRequest(longitude, latitude), new WeatherClient.WeatherEventListener() {
            @Override public void onWeatherError(WeatherLibException e) {
            }
            @Override public void onConnectionError(Throwable cause) {
                Toast.makeText(CloseToBikeActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
            @Override public void onWeatherRetrieved(CurrentWeather weather) {
                updateCurrentWeather(weather);
            }
        });
    }

    /**
     * Reads the saved place type index, with 0 as the default, and searches within a radius of
     * 50000 for the English name of that type with spaces turned into underscores, so "a b"
     * becomes "a_b". An index past the end of the localized array shows "-" and starts no search.
     * Without a location it shows the GPS error text instead.
     */
    private void tryToSearchNearByPlace() {
            Log.d(TAG, "tryToSearchNearByPlace");

            final Location location = getMyLocation();
            if(location != null){
                    int type = mPrefs.getInt(PlaceToGoActivity.KEY_PLACE_TYPE_SELECTED_LAST_TIME, 0);
                    String names[] = getResources()
                            .getStringArray(R.array.placetypes);

                    if(type < names.length){
                        // App.sPlaceTypesInEnglish is read at the same index as the localized
                        // names array; the bound check above is made against the localized array
                        // only.
                        mGooglePlaceSearch.searchNearby(location.getLatitude(), location.getLongitude(), 50000, App.sPlaceTypesInEnglish[type].replace(" ", "_"));
                            setPlaceTypeText(names[type]);
                    }else{
                        setPlaceTypeText("-");
                    }
            }else{
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mHeadView.findViewById(R.id.actb_gps_error_text).setVisibility(View.VISIBLE);
                            }
                    });

            }
    }
    /**
     * Loaded in onCreate from "prefs_interaction", with "loading" as the default, and written back
     * in onStop; nothing else in this class assigns it.
     */
    private String mWeatherText;
    /**
     * RideSuggest.isShouldRide uses the user's weather preferences to choose between good_to_ride
     * and bad_to_ride. The temperature is rounded to a whole number and given the unit suffix, so
     * 17.6 shows as "18" plus tempUnit. The rain amount is read from rain[1] and formatted to two
     * decimals.
     */
    private void updateCurrentWeather(CurrentWeather weather) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                ImageView dayWeatherIcon = (ImageView) CloseToBikeActivity.this.mHeadView.findViewById(R.id.dayIcon);
                TextView dayTemp = (TextView) CloseToBikeActivity.this.mHeadView.findViewById(R.id.dayTemp);
                TextView dayPrecipitation = (TextView) CloseToBikeActivity.this.mHeadView.findViewById(R.id.dayRain);
                TextView txtComment = (TextView) CloseToBikeActivity.this.mHeadView.findViewById(R.id.actb_comment);

                int resourceID;
                if (RideSuggest.isShouldRide(weather.weather,mPrefs,mPrefsKey)) {
                    resourceID = R.string.good_to_ride;
                } else {
                    resourceID = R.string.bad_to_ride;
                }

                String closeToBike = getString(resourceID);
                txtComment.setText(closeToBike);

                dayWeatherIcon.setImageResource(WeatherIconMapper.getForecastIOWeatherResource(weather.weather.currentCondition.getIcon(), 0));
                dayTemp.setText(Math.round(weather.weather.temperature.getTemp()) + weatherUnit.tempUnit);
                dayPrecipitation.setText(Util.formatDecimal(weather.weather.rain[1].getAmmount(), 2));
                }
        });
    }

        /**
         * commit writes the preference synchronously, so the value is stored before the stop
         * completes.
         */
        @Override
        public void onStop() {
                super.onStop();
                SharedPreferences prefs = getSharedPreferences("prefs_interaction", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("key_weather", mWeatherText);
                editor.commit();
        }

        /**
         * requestWindowFeature comes before setContentView because Android throws if window
         * features are requested after content is set.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_close_to_bike);
                getWindow().setBackgroundDrawableResource(R.drawable.bkg_rect_black);
                mHeadView = findViewById(R.id.actb_root);
                place1Pic = (ImageView) findViewById(R.id.actb_place1);
                place2Pic = (ImageView) findViewById(R.id.actb_place2);
                place3Pic = (ImageView) findViewById(R.id.actb_place3);

                place1Pic.setOnClickListener(this);
                place2Pic.setOnClickListener(this);
                place3Pic.setOnClickListener(this);

                {
                        SharedPreferences prefs = getSharedPreferences("prefs_interaction", MODE_PRIVATE);
                        mWeatherText = prefs.getString("key_weather", "loading");
                }

                // Constants.KEY is passed to the search object, and this activity registers itself
                // as the listener that receives onResponse.
                mGooglePlaceSearch = new GooglePlaceSearch(Constants.KEY);
                mGooglePlaceSearch.setListener(this);

                weatherClient = WeatherContext.getInstance().getClientForClosingInfo(this);
                mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                // Defaults to "metric" when the user has never chosen a unit.
                String unitKey = mPrefs.getString("key_weather_unit", "metric");
                mPrefsKey = PrefsUtility.createWeatherPrefs(unitKey);
                weatherUnit = PrefsUtility.createWeatherUnit(unitKey);

        }

        /**
         * Decides between the cache and a new search. First run (no stored location, or a type
         * index of -1): search. Moved more than 100 m, or the type changed: search and clear
         * Picasso's memory cache. Same place and the cache holds the current type: reuse the
         * cached files, or search if any is missing. Cache marked with another type: search.
         * Weather and address are requested in every case.
         */
        @Override
        public void onGetLastLocationSuccess(Location lastLoc) {
                super.onGetLastLocationSuccess(lastLoc);
                if(lastLoc == null){
                        return;
                }

                int type = mPrefs.getInt(PlaceToGoActivity.KEY_PLACE_TYPE_SELECTED_LAST_TIME, 0);
                // distanceBetween puts the distance in meters in dist[0] and fills the remaining
                // elements with bearings when the array is long enough.
                float dist[] = new float[3];
                if (sLastLocation == null || sLastTypeIndex == -1
                                || sCachePlaceTypeIndex == -1) {
                        tryToSearchNearByPlace();
                } else {
                        Location.distanceBetween(sLastLocation.getLatitude(), sLastLocation.getLongitude(),
                                lastLoc.getLatitude(), lastLoc.getLongitude(), dist);
                        if (haveMove(dist[0]) || sLastTypeIndex != type) {
                                tryToSearchNearByPlace();
                                // Clear all the cache data
                                PicassoTool.clearCache(Picasso.with(this));
                        } else if (sCachePlaceTypeIndex == type) {
                                Log.e(TAG, "sCacheType == type");
                                boolean suc = useCacheNearbyPlaceData();
                                if (!suc) {
                                        tryToSearchNearByPlace();
                                }
                        } else {
                                Log.e(TAG, "sCacheType != type");
                                tryToSearchNearByPlace();
                        }
                }
                tryToQueryWeatherInfo();
                setupLocationName();
                // Stored only after the decision, so the next call compares against this location
                // and type; because the fields are static, a new instance sees them too.
                sLastLocation = lastLoc;
                sLastTypeIndex = type;
        }

    private void setPlaceTypeText(String name) {
        // Util.updateTextView sets the actb_place_type label under mHeadView.
        Util.updateTextView((TextView) mHeadView.findViewById(R.id.actb_place_type), name);
    }

        /**
         * Posts through place1Pic whichever slot is targeted; the post runs the bitmap change on
         * the UI thread, so callbacks arriving on other threads can call this.
         */
        private void setPlacePic(final PIC_ID id, final Bitmap picture){
                place1Pic.post(new Runnable() {
                        @Override
                        public void run() {
                                switch (id) {
                                case ID1:
                                        place1Pic.setImageBitmap(picture);
                                        break;
                                case ID2:
                                        place2Pic.setImageBitmap(picture);
                                        break;
                                case ID3:
                                        place3Pic.setImageBitmap(picture);
                                        break;
                                }
                        }
                });
        }

        /**
         * Each photo callback hides its placeholder first, even when the photo is null, then shows
         * the bitmap, saves it as PIC1 to PIC3 and marks sCachePlaceTypeIndex. Every callback sets
         * that index on its own, so one successful photo is enough to mark the cache for a type,
         * while useCacheNearbyPlaceData still needs all three files.
         */
        @Override
        public void onResponse(String response, ArrayList<ContentValues> arr_data,
                        Document xml_doc) {
                if(arr_data == null){
                        Log.e(TAG, "arr_data == null");
                        return;
                }
                // Fewer than three results means no pictures are loaded at all. With three or more,
                // only the first three photo references are used.
                if(arr_data.size() < 3){
                        Log.e(TAG, "arr_data.size() < 3");
                        return;
                }else{

                        // A search after an earlier one (a move, another place type) starts afresh.
                        array_photo.clear();
                        for(ContentValues cols: arr_data){
                                Log.d(TAG, "Name : " + cols.getAsString("Name")
                                                + "\nAddress : " + cols.getAsString("Address")
                                                + "\nLatitude : "+ cols.getAsString("Latitude")
                                                + "\nLongitude : "+ cols.getAsString("Longitude")
                                                + "\nPhone Number : "+ cols.getAsString("PhoneNumber")
                                                );
                                // array_photo holds this search's photos; indexes 0-2 below
                                // pick from its head.
                                array_photo.add(cols.getAsString("Photo"));
                        }

                        // All three photos are requested with the same arguments, 200 and an empty
                        // string; the callbacks differ only in slot and file name.
                        if(array_photo.size() > 0)
                        mGooglePlaceSearch.loadPhoto(array_photo.get(0), 200, "", new GooglePlaceSearch.PhotoCallback() {
                                @Override
                                public void onResponse(Bitmap picture, String url) {
                                        hidePlaceHolder(PIC_ID.ID1);
                                        if(picture == null){
                                                return;
                                        }

                                        setPlacePic(PIC_ID.ID1, picture);
                                        PIC1_PATH = saveToInternalSorage(picture, "PIC1");
                                        // The type is read when the photo arrives, not when the
                                        // search started, so a type chosen in the meantime is the
                                        // one recorded.
                                        sCachePlaceTypeIndex = mPrefs.getInt(
                                                        PlaceToGoActivity.KEY_PLACE_TYPE_SELECTED_LAST_TIME, 0);
                                }
                        });

                        if(array_photo.size() > 1)
                        mGooglePlaceSearch.loadPhoto(array_photo.get(1), 200, "", new GooglePlaceSearch.PhotoCallback() {
                                @Override
                                public void onResponse(Bitmap picture, String url) {
                                        hidePlaceHolder(PIC_ID.ID2);
                                        if(picture == null){
                                                return;
                                        }
                                        setPlacePic(PIC_ID.ID2, picture);
                                        PIC2_PATH = saveToInternalSorage(picture, "PIC2");
                                        sCachePlaceTypeIndex = mPrefs.getInt(
                                                        PlaceToGoActivity.KEY_PLACE_TYPE_SELECTED_LAST_TIME, 0);
                                }
                        });

                        if(array_photo.size() > 2)
                        mGooglePlaceSearch.loadPhoto(array_photo.get(2), 200, "", new GooglePlaceSearch.PhotoCallback() {
                                @Override
                                public void onResponse(Bitmap picture, String url) {
                                        hidePlaceHolder(PIC_ID.ID3);
                                        if(picture == null){
                                                return;
                                        }
                                        setPlacePic(PIC_ID.ID3, picture);
                                        PIC3_PATH = saveToInternalSorage(picture, "PIC3");
                                        sCachePlaceTypeIndex = mPrefs.getInt(
                                                        PlaceToGoActivity.KEY_PLACE_TYPE_SELECTED_LAST_TIME, 0);
                                }
                        });
                }
        }

        /**
         * The tapped view is not inspected: every slot opens PlaceToGoActivity with the
         * nearby-place action and the currently saved type index.
         */
        @Override
        public void onClick(View v) {
                int type = mPrefs.getInt(PlaceToGoActivity.KEY_PLACE_TYPE_SELECTED_LAST_TIME, 0);
                Intent intent = new Intent(this, PlaceToGoActivity.class);
                intent.setAction(PlaceToGoActivity.ACTION_FIND_NEARBY_PLACE);
                intent.putExtra(PlaceToGoActivity.NAME_PLACE_TYPE_INDEX, type);
                startActivity(intent);
        }

        /**
         * A missing locality or country becomes "-", so a null locality with country "France"
         * shows as "- France".
         */
        @Override
        public void onGainLocationDescriptionFromLocation(Address address) {
            if (address == null) {
                Log.e(TAG, "address is null");
                return;
            }
            String locality = address.getLocality();
            String countryName = address.getCountryName();
            if (locality == null) {
                locality = "-";
            }
            if (countryName == null) {
                countryName = "-";
            }
            Util.updateTextView((TextView) mHeadView.findViewById(R.id.actb_address),
                           locality + " " + countryName);
        }

}
