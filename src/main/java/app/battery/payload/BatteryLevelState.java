/*
 * Holds a raw battery register value and the percentage derived from it; percent matches rawValue
 * only when set through setRawValue.
 */
package app.battery.payload;

public class BatteryLevelState {

    public int rawValue;
    public int percent;

    public BatteryLevelState() {
    }

    public int getRawValue() {
        return rawValue;
    }

    public void setRawValue(int rawValue) {
        this.rawValue = rawValue;
        this.percent = bitsToPercent(rawValue);
    }

    // Bits 1-2 of the register select the level.
    public final int bitsToPercent(int registerValue) {
        // Example: register 6 (0b110) shifts to 0b11 and returns 25, while register 0 returns 100.
        int bits = (registerValue >> 1) & 0b11;
        switch (bits) {
            case 0b00:
                return 100;
            case 0b01:
                return 75;
            case 0b10:
                return 50;
            case 0b11:
                return 25;
        }
        return 0;
    }
}
