/*
 * Metric fitness settings, with height in centimetres and weight in kilograms. The keys are
 * distinct from the imperial ones, so switching systems reads a separate stored value.
 */
package com.fenravio.ebikeapp3.module.preference.fitness;

public class MetricFitnessPrefs extends FitnessPrefs{
    /**
     * Default height in centimetres.
     */
    public static final int DEFAULT_HEIGHT = 170;
    /**
     * Default weight in kilograms.
     */
    public static final int DEFAULT_WEIGHT = 60;

    @Override
    public int getHeightDefault() {
        return DEFAULT_HEIGHT;
    }

    @Override
    public int getWeightDefault() {
        return DEFAULT_WEIGHT;
    }

    @Override
    public String getHeightKey() {
        return "key_height_metric";
    }

    public String getWeightKey(){
        return "key_weight_metric";
    }
}
