/*
 * Shows an hourly forecast list headed by a row for current conditions and a ride suggestion icon,
 * for coordinates kept in the default shared preferences. onActivityCreated loads the preferences;
 * onStart and refreshData call refresh, which starts two requests on the inherited weatherClient
 * through loadWeather. The forecast reply replaces the list adapter, while the current-condition
 * reply is cached and drawn into the header on the UI thread. refreshBikeCarIcon redraws the icon
 * and rows from that cached reply without a new request.
 */
package com.fenravio.ebikeapp3.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.WeatherContext;
import com.fenravio.ebikeapp3.adapter.HourWeatherAdapter;
import com.fenravio.ebikeapp3.constant.WeatherConsts;
import com.fenravio.ebikeapp3.module.RideSuggest;
import com.fenravio.ebikeapp3.module.WeatherIconMapper;
import com.fenravio.ebikeapp3.module.preference.PrefsUtility;
import com.fenravio.ebikeapp3.module.preference.weather.WeatherPrefs;
import com.fenravio.ebikeapp3.module.util.Util;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherHourForecast;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

public class MyWeatherFragment extends WeatherFragment {
    private static final String TAG = "ForecastWeatherFragment";
    private ListView mForecastList;
    private View mHeadView;
    private HourWeatherAdapter mWeatherAdapter;
    private SharedPreferences mPrefs;
    /**
     * Last current-condition reply, used by refreshBikeCarIcon; null until the first reply
     * arrives.
     */
    private CurrentWeather mCurrentWeather;
    /**
     * Bound only in updateCurrentWeather, so it stays null until a current reply has been drawn.
     */
    private ImageView mBikeCarIcon;
    private WeatherConsts.WeatherUnit weatherUnit;
    /**
     * Built from the same unit preference as weatherUnit and passed with the preferences to
     * RideSuggest.
     */
    private WeatherPrefs mPrefsKey;

    private void loadWeather(double lat, double lng){
        Log.d(TAG, "loadWeather lat = " + lat + " lng = " + lng);
        // The two requests are independent, each with its own listener, so the list and the header
        // are filled separately and either can fail alone.
        weatherClient.getHourForecastWeather(new WeatherRequest(lng, lat), new WeatherClient.HourForecastWeatherEventListener() {
            @Override
            public void onWeatherRetrieved(WeatherHourForecast weatherHourForecast) {
                Log.d(TAG, "onWeatherRetrieved forecast = " + weatherHourForecast.toString());
                //check if it is added to Activity
                if (!isAdded())
                    return;

                // A new adapter is built for every reply, so the previous forecast is replaced,
                // not merged.
                mWeatherAdapter = new HourWeatherAdapter(weatherHourForecast, getActivity());
                mForecastList.setAdapter(mWeatherAdapter);
            }

            @Override
            public void onWeatherError(WeatherLibException e) {
                Log.e(TAG, "onWeatherError e = " + e.toString());
            }

            @Override
            public void onConnectionError(Throwable throwable) {
            }
        });

        weatherClient.getCurrentCondition(new WeatherRequest(lng, lat), new WeatherClient.WeatherEventListener() {
            @Override
            public void onWeatherRetrieved(CurrentWeather weather) {
                mCurrentWeather = weather;
                updateCurrentWeather(mCurrentWeather);
            }

            @Override
            public void onWeatherError(WeatherLibException e) {
                Log.e(TAG, "onWeatherError e = " + e.toString());
            }

            @Override
            public void onConnectionError(Throwable throwable) {
                //check if it is added to Activity
                if (!isAdded())
                    return;

                Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static MyWeatherFragment newInstance() {
        return new MyWeatherFragment();
    }

    public MyWeatherFragment() {
    }

    private void updateCurrentWeather(final CurrentWeather currentWeather) {
        if (!isAdded())
            return;
        // View updates are posted to the UI thread through the activity checked just above.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView dayName = (TextView) mHeadView.findViewById(R.id.dayName);
                ImageView dayIcon = (ImageView) mHeadView.findViewById(R.id.dayIcon);
                TextView dayTemp = (TextView) mHeadView.findViewById(R.id.dayTemp);
                TextView dayRain = (TextView) mHeadView.findViewById(R.id.dayRain);
                TextView dayWind = (TextView) mHeadView.findViewById(R.id.dayWind);
                mBikeCarIcon = (ImageView) mHeadView.findViewById(R.id.rfl_image);
                int suggestImageId = RideSuggest.giveBikeCarIcon(currentWeather.weather, mPrefs, mPrefsKey);
                mBikeCarIcon.setImageResource(suggestImageId);

                dayIcon.setImageResource(WeatherIconMapper.getForecastIOWeatherResource(currentWeather.weather.currentCondition.getIcon(), 0));
                // Math.round gives the nearest whole number, so 23.6 shows as 24 followed by
                // weatherUnit.tempUnit; weatherUnit is set in refresh.
                dayTemp.setText(Math.round(currentWeather.weather.temperature.getTemp()) + weatherUnit.tempUnit);
                dayWind.setText(Math.round(currentWeather.weather.wind.getSpeed()) + weatherUnit.speedUnit);
                dayRain.setText(Util.formatDecimal(currentWeather.weather.rain[1].getAmmount(), 2));
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!isAdded())
            return;
        // Runs before onStart, so mPrefs is ready when onStart calls refresh; a missing unit
        // preference falls back to metric.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mPrefsKey = PrefsUtility.createWeatherPrefs(mPrefs.getString("key_weather_unit", "metric"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forecast, container, false);
        mForecastList = (ListView) v.findViewById(R.id.forecastDays);
        // Inflated without a parent and added before the forecast callback sets any adapter, so it
        // sits as the list's first row.
        mHeadView = inflater.inflate(R.layout.row_weather_current_header_layout, null);
        mForecastList.addHeaderView(mHeadView);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        refresh();
    }

    public void refresh(){
        String lat = mPrefs.getString("key_weather_lat", "0");
        String lng = mPrefs.getString("key_weather_lng", "0");
        double dlat = Double.parseDouble(lat);
        double dlng = Double.parseDouble(lng);
        // A zero in either coordinate counts as no saved location: with lat 25.03 and lng left at
        // the default "0", nothing is requested and the unit fields stay as they were.
        if(dlat != 0 && dlng!= 0) {
            try {
                loadWeather(dlat, dlng);
            }catch (NullPointerException ex){
                Log.e(TAG, " ex = " + ex.toString());
            }
            weatherUnit = PrefsUtility.createWeatherUnit(mPrefs.getString("key_weather_unit","metric"));
            mPrefsKey = PrefsUtility.createWeatherPrefs(mPrefs.getString("key_weather_unit", "metric"));
        }
    }

    public void refreshBikeCarIcon(){
        Log.d(TAG, "refreshBikeCarIcon");
        if(mCurrentWeather == null){
            return;
        }
        // Recomputed from the cached reply with the current preferences, so a changed setting
        // shows without a network request.
        int suggestImageId = RideSuggest.giveBikeCarIcon(mCurrentWeather.weather, mPrefs, mPrefsKey);

        //update current weather section
        if(mBikeCarIcon == null){
            // Returning here also skips the adapter refresh below.
            return;
        }else {
            mBikeCarIcon.setImageResource(suggestImageId);
        }

        //update weather adapter section
        if(mWeatherAdapter == null){
            return;
        }else {
            // Redraws rows from the forecast the adapter already holds; nothing is fetched.
            mWeatherAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshData() {
        if(!isAdded())
            return;
        // A fresh client from the WeatherContext singleton replaces weatherClient before refresh
        // starts new requests.
        weatherClient = WeatherContext.getInstance().createClient(getActivity());
        refresh();
    }
}
