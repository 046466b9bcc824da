/*
 * Holds four int values (level1, levelMax, levelS and others) for the HOURS_OF_RIDE command with
 * preset length 17; setters assign them unchanged and this class has no parse method.
 */
package app.battery.response;

import app.protocol.BasePayload;
import app.protocol.CommandType;

public class LevelPayload extends BasePayload {
    public int level1;
    public int levelMax;
    public int levelS;
    public int others;

    public LevelPayload() {
        setCommand((byte) CommandType.HOURS_OF_RIDE.code);
        setLength(17);
    }

    public void setLevel1(int level1) {
        this.level1 = level1;
    }

    public void setLevelMax(int levelMax) {
        this.levelMax = levelMax;
    }

    public void setLevelS(int levelS) {
        this.levelS = levelS;
    }

    public void setOthers(int others) {
        this.others = others;
    }

    @Override
    public String toString() {
        // Prints the four values only, leaving out command and length.
        return "level1 = " + level1 +
                " levelMax = " + levelMax +
                " levelS = " + levelS +
                " others = " + others;
    }
}
