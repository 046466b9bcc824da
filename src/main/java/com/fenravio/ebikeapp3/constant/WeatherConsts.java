/*
 * Holds the weather unit labels in a nested class.
 */
package com.fenravio.ebikeapp3.constant;

public class WeatherConsts {

    /**
     * Unit labels of the weather screens, filled by PrefsUtility.createWeatherUnit.
     */
    public static class WeatherUnit {
        /**
         * The labels are plain public fields, so callers fill and read them directly.
         */
        public String tempUnit;
        public String speedUnit;
    }
}
