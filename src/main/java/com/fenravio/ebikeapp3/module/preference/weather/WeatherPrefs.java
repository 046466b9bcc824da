/*
 * Contract for one unit system's weather thresholds. Each of temperature, wind and rain volume has
 * a min and a max preference key plus a default. Temperature and wind defaults are whole numbers,
 * while rain-volume defaults are floats so fractional amounts fit.
 */
package com.fenravio.ebikeapp3.module.preference.weather;

public abstract class WeatherPrefs {
    public abstract String getTempMinKey();
    public abstract String getTempMaxKey();
    public abstract String getWindMinKey();
    public abstract String getWindMaxKey();
    public abstract String getRainVolumeMinKey();
    public abstract String getRainVolumeMaxKey();

    public abstract int getTempMinDefault();
    public abstract int getTempMaxDefault();
    public abstract int getWindMinDefault();
    public abstract int getWindMaxDefault();
    public abstract float getRainVolumeMinDefault();
    public abstract float getRainVolumeMaxDefault();
}
