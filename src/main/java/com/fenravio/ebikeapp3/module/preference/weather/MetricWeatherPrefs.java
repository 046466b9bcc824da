/*
 * Metric weather thresholds: a key and a default for the minimum and maximum of temperature, wind
 * and rain volume. They are stored under keys separate from the imperial ones. Temperature and
 * wind are in the °C and kmh units set by PrefsUtility. The lower bounds default to 0, and the
 * upper bounds to 35, 52 and 3.
 */
package com.fenravio.ebikeapp3.module.preference.weather;

public class MetricWeatherPrefs extends WeatherPrefs {
    /**
     * Upper temperature default in °C.
     */
    public static final int DEFAULT_TEMP_MAX = 35;
    /**
     * Upper wind default in kmh.
     */
    public static final int DEFAULT_WIND_MAX = 52;
    /**
     * Same rain maximum as the imperial class, because no unit conversion is applied to rain
     * volume.
     */
    public static final int DEFAULT_RAIN_VOLUME_MAX = 3;

    @Override
    public String getTempMinKey(){
        // Changing these strings would orphan previously saved metric limits.
        return "KEY_TEMP_MIN_METRIC";
    }

    @Override
    public String getTempMaxKey(){
        return "KEY_TEMP_MAX_METRIC";
    }

    @Override
    public String getWindMinKey() {
        return "KEY_WIND_MIN_METRIC";
    }

    @Override
    public String getWindMaxKey() {
        return "KEY_WIND_MAX_METRIC";
    }

    @Override
    public String getRainVolumeMinKey() {
        return "KEY_RAIN_MIN_METRIC";
    }

    @Override
    public String getRainVolumeMaxKey() {
        return "KEY_RAIN_MAX_METRIC";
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
        // The int constant widens to 3.0f.
        return DEFAULT_RAIN_VOLUME_MAX;
    }
}
