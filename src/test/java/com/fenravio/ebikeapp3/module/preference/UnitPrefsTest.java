/*
 * Checks how Util and PrefsUtility read unit settings from shared preferences. The distance unit
 * comes from its own preference file, while fitness and weather units, keys and defaults depend on
 * the measurement system.
 */
package com.fenravio.ebikeapp3.module.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fenravio.ebikeapp3.module.preference.fitness.FitnessPrefsEntity;
import com.fenravio.ebikeapp3.module.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitPrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theDistanceUnitFollowsWhatTheUnitSettingWrites() {
        // With nothing stored, the unit reads as metric. commit writes at once, so the next call
        // sees the false stored under keyUnit.
        assertTrue(Util.isMetric(context));
        context.getSharedPreferences("PrefsUnitFile", Context.MODE_PRIVATE).edit().putBoolean("keyUnit", false).commit();
        assertFalse(Util.isMetric(context));
    }

    @Test
    public void fitnessAndWeatherPrefsGiveTheKeysAndUnitsOfTheirSystem() {
        assertEquals("cm", PrefsUtility.createFitnessUnit("metric").heightUnit);
        assertEquals("lb", PrefsUtility.createFitnessUnit("imperial").weightUnit);
        assertEquals("°F", PrefsUtility.createWeatherUnit("imperial").tempUnit);
        assertEquals("kmh", PrefsUtility.createWeatherUnit("metric").speedUnit);
        // Metric and imperial store the maximum temperature under different keys, so one system
        // never reads the other's value.
        assertNotEquals(PrefsUtility.createWeatherPrefs("metric").getTempMaxKey(),
                PrefsUtility.createWeatherPrefs("imperial").getTempMaxKey());

        // each system keeps its own height, read back under its own key
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("key_fitness_unit", "imperial")
                .putInt(PrefsUtility.createFitnessPrefs("imperial").getHeightKey(), 70)
                .commit();
        // The entity reads the system from key_fitness_unit in the default preferences, then reads
        // each value under that system's key. That gives the stored height of 70 and, for weight,
        // which was never written, the imperial default.
        FitnessPrefsEntity prefs = PrefsUtility.createFitnessPrefsEntity(context);
        assertEquals(70, prefs.getHeight());
        assertEquals(PrefsUtility.createFitnessPrefs("imperial").getWeightDefault(), prefs.getWeight());
    }
}
