/*
 * Decides whether the weather suits riding and picks a bike or car icon to match. isShouldRide
 * reads six user limits from SharedPreferences, using the keys and defaults supplied by
 * WeatherPrefs. It compares them with the minimum, maximum and current temperature, the rain
 * amount and the wind speed. giveBikeCarIcon maps that answer to a drawable.
 */
package com.fenravio.ebikeapp3.module;

import android.content.SharedPreferences;
import android.util.Log;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.module.preference.weather.WeatherPrefs;
import com.survivingwithandroid.weather.lib.model.Weather;

public class RideSuggest {
    private static final String TAG = "RideSuggest";
    
    public static int giveBikeCarIcon(Weather weather, SharedPreferences sp, WeatherPrefs wp) {
        return RideSuggest.isShouldRide(weather, sp, wp) ? R.drawable.ic_directions_bike_white_48dp : R.drawable.ic_directions_car_white_48dp;
    }

    public static boolean isShouldRide(Weather weather, SharedPreferences sp, WeatherPrefs wp) {
        int tempMin = sp.getInt(wp.getTempMinKey(), wp.getTempMinDefault());
        int tempMax = sp.getInt(wp.getTempMaxKey(), wp.getTempMaxDefault());
        float precipMin = sp.getFloat(wp.getRainVolumeMinKey(), wp.getRainVolumeMinDefault());
        float precipMax = sp.getFloat(wp.getRainVolumeMaxKey(), wp.getRainVolumeMaxDefault());
        int windMin = sp.getInt(wp.getWindMinKey(), wp.getWindMinDefault());
        int windMax = sp.getInt(wp.getWindMaxKey(), wp.getWindMaxDefault());
        Log.d(TAG, "tempMin = " + tempMin + " tempMax = "
                + tempMax + " precipMin = "+ precipMin + " precipMax = " 
        		+ precipMax + " windMin = " + windMin + " windMax = " + windMax);

        float forecastTempMin = weather.temperature.getMinTemp();
        float forecastTempMax = weather.temperature.getMaxTemp();
        float currentTemp     = weather.temperature.getTemp();
        // Rain is read from index 1, so the rain array needs at least two entries.
        float forecastVolume  = weather.rain[1].getAmmount();
        double forecastWind   = weather.wind.getSpeed();
        
        Log.d(TAG, "currentTemp = " + currentTemp + " forecastTempMin = " + forecastTempMin
                + " forecastTempMax = " + forecastTempMax + " forecastVolume = "
                + forecastVolume + " forecastWind = " + forecastWind);

        // Riding is suggested only when each value lies within its range, and values equal to a
        // limit pass because every comparison is strict. For example, limits of 10 to 30 with a
        // forecast of 8 to 25 fail on the minimum.
        if (forecastTempMin < tempMin || tempMax < forecastTempMax
                || currentTemp < tempMin  || currentTemp > tempMax
                || forecastVolume < precipMin || forecastVolume > precipMax
                || forecastWind < windMin || forecastWind > windMax)
            return false;
        else
            return true;
    }
}
