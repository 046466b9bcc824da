/*
 * Holds the fitness unit labels in a nested class.
 */
package com.fenravio.ebikeapp3.constant;

public class FitnessConsts {

    /**
     * Unit labels of the fitness profile, filled by PrefsUtility.createFitnessUnit.
     */
    public static class FitnessUnit {
        /**
         * The labels are plain public fields, so callers fill and read them directly.
         */
        public String heightUnit;
        public String weightUnit;
    }
}
