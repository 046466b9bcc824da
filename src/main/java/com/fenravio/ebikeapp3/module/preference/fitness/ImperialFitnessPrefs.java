/*
 * Imperial fitness settings, with height in inches and weight in pounds. The keys are separate
 * from the metric ones, so each system's values are stored independently and switching units never
 * reinterprets an existing number.
 */
package com.fenravio.ebikeapp3.module.preference.fitness;

public class ImperialFitnessPrefs extends FitnessPrefs{
    /**
     * 5 feet 6 inches in inches: 5 * 12 + 6 = 66.
     */
    public static final int DEFAULT_HEIGHT = 5 * 12 + 6;
    /**
     * Default weight in pounds.
     */
    public static final int DEFAULT_WEIGHT = 132;

    @Override
    public String getHeightKey() {
        return "key_height_imperial";
    }

    @Override
    public String getWeightKey() {
        return "key_weight_imperial";
    }

    public int getHeightDefault(){
        return DEFAULT_HEIGHT;
    }

    @Override
    public int getWeightDefault() {
        return DEFAULT_WEIGHT;
    }
}
