/*
 * Holds mutable static settings for the web-service code. OpenweathermapProvider puts
 * OPENWEATHERMAP_URL in place of the weather library's own base address.
 */
package com.fenravio.ebikeapp3.constant;

/**
 * Settings of the web services the app asks. No key ships with the app: set KEY to a Google web
 * API key. The base addresses point at the public services; a run or test may point them elsewhere.
 */
public class Constants {
    /**
     * The fields are public and not final, so code can change them at run time.
     */
    public static String KEY = "";
    // directions, elevation and places: GOOGLE_MAPS_URL + "/maps/api/..."
    public static String GOOGLE_MAPS_URL = "https://maps.googleapis.com";
    // current weather and forecasts: OPENWEATHERMAP_URL + "/data/2.5/..."
    public static String OPENWEATHERMAP_URL = "https://api.openweathermap.org";
}
