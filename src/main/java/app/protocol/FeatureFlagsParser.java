/*
 * Turns an integer bitmask into a FeatureFlags record. parseFlags tests bits 1 through 10 one at a
 * time and sets the matching boolean, while bit 0 and any bit above 10 are ignored. Flags start
 * false and only a set bit turns one on, so 0 yields all false. For example, 0x22 has bits 1 and 5
 * set and gives hasOdo and hasMaxSpeed.
 */
package app.protocol;

import java.math.BigInteger;

public class FeatureFlagsParser {
    /**
     * The bits map as odometer 1, trip 2, average speed 3, rpm 4, max speed 5, power output 6,
     * human input 7, system output 8, calorie 9 and range 10. Max speed sits at bit 5 even though
     * its field is declared last.
     */
    public static FeatureFlags parseFlags(int infoIndex) {
        FeatureFlags flags = new FeatureFlags();

        // BigInteger.valueOf keeps two's complement sign extension, so a negative int has its low
        // bits tested the same way as a positive one.
        if (BigInteger.valueOf(infoIndex).testBit(1)) {
            flags.hasOdo = true;
        }

        if (BigInteger.valueOf(infoIndex).testBit(2)) {
            flags.hasTrip = true;
        }

        if (BigInteger.valueOf(infoIndex).testBit(3)) {
            flags.hasAvgSpeed = true;
        }

        if (BigInteger.valueOf(infoIndex).testBit(4)) {
            flags.hasRpm = true;
        }

        if (BigInteger.valueOf(infoIndex).testBit(5)) {
            flags.hasMaxSpeed = true;
        }

        if (BigInteger.valueOf(infoIndex).testBit(6)) {
            flags.hasPowerOutput = true;
        }

        if (BigInteger.valueOf(infoIndex).testBit(7)) {
            flags.hasHumanInputPower = true;
        }

        if (BigInteger.valueOf(infoIndex).testBit(8)) {
            flags.hasSystemOutputPower = true;
        }

        if (BigInteger.valueOf(infoIndex).testBit(9)) {
            flags.hasCalorie = true;
        }

        if (BigInteger.valueOf(infoIndex).testBit(10)) {
            flags.hasRange = true;
        }

        return flags;
    }

    public static class FeatureFlags {
        public boolean hasOdo;
        public boolean hasTrip; // 有行程功能
        public boolean hasAvgSpeed; // 有平均速度功能
        public boolean hasRpm; // 有踏频功能
        public boolean hasPowerOutput; // 有功率输出功能
        public boolean hasHumanInputPower; // 有人力输入功率功能
        public boolean hasSystemOutputPower; // 有系统输出功率功能
        public boolean hasCalorie; // 有卡路里功能
        public boolean hasRange; // 有续航功能
        public boolean hasMaxSpeed; // 有最大速度功能

        /**
         * Prints the flags in declaration order, not bit order, so max speed comes last although
         * it is bit 5.
         */
        @Override
        public String toString(){
            StringBuilder sb = new StringBuilder();
            sb.append("hasODO = " + this.hasOdo);
            sb.append(" hasTrip = " + this.hasTrip);
            sb.append(" hasAvgSpeed = " + this.hasAvgSpeed);
            sb.append(" hasRPM = " + this.hasRpm);
            sb.append(" hasPowerOutput = " + this.hasPowerOutput);
            sb.append(" hasHumanInputPower = " + this.hasHumanInputPower);
            sb.append(" hasSystemOutputPower = " + this.hasSystemOutputPower);
            sb.append(" hasCalorie = " + this.hasCalorie);
            sb.append(" hasRange = " + this.hasRange);
            sb.append(" hasMaxSpeed = " + this.hasMaxSpeed);
            return sb.toString();
        }

    }
}
