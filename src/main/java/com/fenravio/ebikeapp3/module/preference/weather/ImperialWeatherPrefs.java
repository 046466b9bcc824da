/*
 * Imperial weather thresholds: a key and a default for the minimum and maximum of temperature,
 * wind and rain volume. The keys are distinct from the metric ones, so each system keeps its own
 * saved limits. Temperature and wind are in the °F and mph units that PrefsUtility labels them
 * with. Every lower bound defaults to 0, and the upper bounds default to 95, 32 and 3.
 */
package com.fenravio.ebikeapp3.module.preference.weather;

public class ImperialWeatherPrefs extends WeatherPrefs {
    /**
     * Upper temperature default in °F.
     */
    public static final int DEFAULT_TEMP_MAX = 95;
    /**
     * Upper wind default in mph.
     */
    public static final int DEFAULT_WIND_MAX = 32;
    /**
     * Declared as an int; getRainVolumeMaxDefault returns it widened to the float 3.0.
     */
    public static final int DEFAULT_RAIN_VOLUME_MAX = 3;

    @Override
    public String getTempMinKey(){
        // Saved values are looked up by these exact strings, so renaming a key leaves earlier
        // saved limits unreachable.
        return "KEY_TEMP_MIN_IMPERIA";
    }

    @Override
    public String getTempMaxKey(){
        return "KEY_TEMP_MAX_IMPERIA";
    }

    @Override
    public String getWindMinKey() {
        return "KEY_WIND_MIN_IMPERIA";
    }

    @Override
    public String getWindMaxKey() {
        return "KEY_WIND_MAX_IMPERIA";
    }

    @Override
    public String getRainVolumeMinKey() {
        return "KEY_RAIN_MIN_IMPERIA";
    }

    @Override
    public String getRainVolumeMaxKey() {
        return "KEY_RAIN_MAX_IMPERIA";
    }

    @Override
    public int getTempMinDefault() {
        return 0;
    }

    @Override
    public int getTempMaxDefault() {
        return DEFAULT_TEMP_MAX;
    }

    @Override
    public int getWindMinDefault() {
        return 0;
    }

    @Override
    public int getWindMaxDefault() {
        return DEFAULT_WIND_MAX;
    }

    @Override
    public float getRainVolumeMinDefault() {
        return 0.0F;
    }

    @Override
    public float getRainVolumeMaxDefault() {
        // The int constant widens to 3.0f here.
        return DEFAULT_RAIN_VOLUME_MAX;
    }
}
