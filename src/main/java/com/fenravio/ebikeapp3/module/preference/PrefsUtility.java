/*
 * Maps a unit-system string to metric or imperial preference and unit-label objects, and builds
 * the user's fitness profile from the app's default shared preferences. createFitnessPrefsEntity
 * reads the stored unit first and picks the matching FitnessPrefs through createFitnessPrefs. It
 * then uses that object's keys and defaults to read gender, height, weight and age, so height and
 * weight come from unit-specific keys. Every factory here treats only the exact string "metric" as
 * metric, and any other value, including "Metric", selects imperial.
 */
package com.fenravio.ebikeapp3.module.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenravio.ebikeapp3.constant.FitnessConsts;
import com.fenravio.ebikeapp3.constant.WeatherConsts;
import com.fenravio.ebikeapp3.module.preference.fitness.FitnessPrefs;
import com.fenravio.ebikeapp3.module.preference.fitness.FitnessPrefsEntity;
import com.fenravio.ebikeapp3.module.preference.fitness.ImperialFitnessPrefs;
import com.fenravio.ebikeapp3.module.preference.fitness.MetricFitnessPrefs;
import com.fenravio.ebikeapp3.module.preference.weather.ImperialWeatherPrefs;
import com.fenravio.ebikeapp3.module.preference.weather.MetricWeatherPrefs;
import com.fenravio.ebikeapp3.module.preference.weather.WeatherPrefs;

public class PrefsUtility{

    /**
     * A null unit throws NullPointerException from equals, because the call is made on the
     * argument rather than on the literal.
     */
    public static FitnessPrefs createFitnessPrefs(String unit){
        if(unit.equals("metric")){
            return new MetricFitnessPrefs();
        }else
            return new ImperialFitnessPrefs();
    }

    /**
     * Any missing key falls back to a default, so with nothing stored the result is unit "metric",
     * gender MALE, height 170, weight 60 and age 50.
     */
    public static FitnessPrefsEntity createFitnessPrefsEntity(Context context){
        FitnessPrefsEntity prefs = new FitnessPrefsEntity();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String unit_sys = sp.getString("key_fitness_unit", "metric");
        prefs.setUnit(unit_sys);
        // Must come after the unit is read, because the height and weight keys and defaults depend
        // on the unit system chosen here.
        FitnessPrefs fitnessPrefs = createFitnessPrefs(unit_sys);
        // Gender is persisted as the enum ordinal, not its name, so the default is also given as
        // an ordinal.
        int genderOrdinal = sp.getInt(fitnessPrefs.getGenderKey(), fitnessPrefs.getGenderDefault().ordinal());
        // The stored int indexes values() directly: 0 gives FEMALE and 1 gives MALE, and no other
        // value is accepted.
        prefs.setGender(FitnessPrefs.GENDER.values()[genderOrdinal]);
        prefs.setHeight(sp.getInt(fitnessPrefs.getHeightKey(), fitnessPrefs.getHeightDefault()));
        prefs.setWeight(sp.getInt(fitnessPrefs.getWeightKey(), fitnessPrefs.getWeightDefault()));
        prefs.setAge(sp.getInt(fitnessPrefs.getAgeKey(), fitnessPrefs.getAgeDefault()));
        return prefs;
    }

    /**
     * Labels for height and weight: "metric" gives cm and kg, and anything else gives in and lb.
     */
    public static FitnessConsts.FitnessUnit createFitnessUnit(String sys) {
        FitnessConsts.FitnessUnit unit = new FitnessConsts.FitnessUnit();
        if(sys.equals("metric")){
            unit.heightUnit = "cm";
            unit.weightUnit = "kg";
        }else{
            unit.heightUnit = "in";
            unit.weightUnit = "lb";
        }
        return unit;
    }

    /**
     * Uses the same rule as createFitnessPrefs, so fitness and weather settings stay on matching
     * unit systems when given the same string.
     */
    public static WeatherPrefs createWeatherPrefs(String unit){
        if(unit.equals("metric"))
            return new MetricWeatherPrefs();
        else
            return new ImperialWeatherPrefs();
    }

    /**
     * Labels for temperature and wind speed. No rain label is set.
     */
    public static WeatherConsts.WeatherUnit createWeatherUnit(String unitSys) {
        WeatherConsts.WeatherUnit unit = new WeatherConsts.WeatherUnit();
        if(unitSys.equals("metric")){
            unit.tempUnit = "°C";
            unit.speedUnit = "kmh";
        }else{
            unit.tempUnit = "°F";
            unit.speedUnit = "mph";
        }
        return unit;
    }
}
