package com.fenravio.ebikeapp3;

import com.fenravio.ebikeapp3.constant.Constants;
import com.survivingwithandroid.weather.lib.exception.ApiKeyRequiredException;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

/**
 * The weather library's OpenWeatherMap provider (WeatherContext names this class), asking the
 * service at Constants.OPENWEATHERMAP_URL for the current weather and the forecasts.
 */
public class OpenweathermapProvider extends com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProvider {
    // the address the library builds its requests on
    private static final String LIBRARY_URL = "http://api.openweathermap.org";

    @Override
    public String getQueryCurrentWeatherURL(WeatherRequest request) throws ApiKeyRequiredException {
        return super.getQueryCurrentWeatherURL(request).replace(LIBRARY_URL, Constants.OPENWEATHERMAP_URL);
    }

    @Override
    public String getQueryForecastWeatherURL(WeatherRequest request) throws ApiKeyRequiredException {
        return super.getQueryForecastWeatherURL(request).replace(LIBRARY_URL, Constants.OPENWEATHERMAP_URL);
    }

    @Override
    public String getQueryHourForecastWeatherURL(WeatherRequest request) throws ApiKeyRequiredException {
        return super.getQueryHourForecastWeatherURL(request).replace(LIBRARY_URL, Constants.OPENWEATHERMAP_URL);
    }
}
