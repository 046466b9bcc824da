/*
 * Base for unit-system-specific fitness settings. Subclasses supply the height and weight keys and
 * defaults. The age, gender and exercise-frequency keys and the age and gender defaults are shared
 * by both unit systems, so those values survive a unit switch.
 */
package com.fenravio.ebikeapp3.module.preference.fitness;

public abstract class FitnessPrefs {
    public static final int DEFAULT_AGE = 50;

    /**
     * Ordinals are what gets stored (FEMALE 0, MALE 1), so reordering these constants would change
     * what saved values mean.
     */
    public enum GENDER{
        FEMALE,
        MALE
    }

    public abstract int getWeightDefault();
    public abstract int getHeightDefault();

    public abstract String getHeightKey();
    public abstract String getWeightKey();

    public String getAgeKey(){
        return "key_age";
    }

    public String getGenderKey(){
        return "key_gender";
    }

    public GENDER getGenderDefault(){
        return GENDER.MALE;
    }

    public int getAgeDefault(){
        return DEFAULT_AGE;
    }

    public String getExerciseFrequencyKey(){
        return "key_freq";
    }
}
