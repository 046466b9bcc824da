/*
 * Wraps the weather library's OpenWeatherMap provider and changes two things. Every request
 * address built by the library is moved from its built-in base to Constants.OPENWEATHERMAP_URL.
 * Under metric units, parsed wind speeds are turned from m/s into km/h. Each override calls the
 * library first and then adjusts its result, so setConfig has to run before parsing to decide on
 * the conversion.
 */
package com.fenravio.ebikeapp3;

import com.fenravio.ebikeapp3.constant.Constants;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.ApiKeyRequiredException;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.HourForecast;
import com.survivingwithandroid.weather.lib.model.Weather;
import com.survivingwithandroid.weather.lib.model.WeatherHourForecast;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

/**
 * The weather library's OpenWeatherMap provider (WeatherContext names this class), asking the
 * service at Constants.OPENWEATHERMAP_URL for the current weather and the forecasts.
 */
public class OpenweathermapProvider extends com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProvider {
    // the address the library builds its requests on
    private static final String LIBRARY_URL = "http://api.openweathermap.org";
    /**
     * Stays false until setConfig runs, so anything parsed before that keeps m/s.
     */
    private boolean metric;

    @Override
    public void setConfig(WeatherConfig config) {
        super.setConfig(config);
        // Only the M unit system turns conversion on, and any other system leaves the library's
        // values as they are.
        metric = config.unitSystem == WeatherConfig.UNIT_SYSTEM.M;
    }

    @Override
    public CurrentWeather getCurrentCondition(String data) throws WeatherLibException {
        CurrentWeather current = super.getCurrentCondition(data);
        // The conversion changes the parsed object in place before it is returned.
        windInKmh(current.weather);
        return current;
    }

    @Override
    public WeatherHourForecast getHourForecastWeather(String data) throws WeatherLibException {
        WeatherHourForecast forecast = super.getHourForecastWeather(data);
        // Every hourly entry is converted, not only the first.
        for (HourForecast hour : forecast.getHourForecast()) {
            windInKmh(hour.weather);
        }
        return forecast;
    }

    // OpenWeatherMap gives metric wind in m/s; the app shows and judges it in km/h
    private void windInKmh(Weather weather) {
        if (metric) {
            // For example, 5 m/s becomes 18 km/h.
            weather.wind.setSpeed(weather.wind.getSpeed() * 3.6f);
        }
    }

    @Override
    public String getQueryCurrentWeatherURL(WeatherRequest request) throws ApiKeyRequiredException {
        // String.replace swaps every occurrence of the library base, so the path and query the
        // library built stay the same under the configured base.
        return super.getQueryCurrentWeatherURL(request).replace(LIBRARY_URL, Constants.OPENWEATHERMAP_URL);
    }

    @Override
    public String getQueryForecastWeatherURL(WeatherRequest request) throws ApiKeyRequiredException {
        // The same base swap is done for daily forecasts.
        return super.getQueryForecastWeatherURL(request).replace(LIBRARY_URL, Constants.OPENWEATHERMAP_URL);
    }

    @Override
    public String getQueryHourForecastWeatherURL(WeatherRequest request) throws ApiKeyRequiredException {
        // The same base swap is done for hourly forecasts.
        return super.getQueryHourForecastWeatherURL(request).replace(LIBRARY_URL, Constants.OPENWEATHERMAP_URL);
    }
}
