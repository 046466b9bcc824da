/*
 * Plain holder for one user's fitness profile: height, weight, gender, age, and the unit-system
 * string that the height and weight numbers are expressed in. It does no conversion or validation.
 * PrefsUtility.createFitnessPrefsEntity fills it from stored preferences.
 */
package com.fenravio.ebikeapp3.module.preference.fitness;

public class FitnessPrefsEntity {
    /**
     * Height and weight are in the units named by unit: centimetres and kilograms for "metric",
     * inches and pounds otherwise.
     */
    private int height;
    private int weight;
    private FitnessPrefs.GENDER gender;
    private int age;
    private String unit;


    public int getAge() {
        return age;
    }

    public FitnessPrefs.GENDER getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public String getUnit() {
        return unit;
    }

    public int getWeight() {
        return weight;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(FitnessPrefs.GENDER gender) {
        this.gender = gender;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
