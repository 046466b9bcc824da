/*
 * Lists the dashboard quantities with their numeric codes and finds a constant by code through a
 * table built when the class loads.
 */
package app.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Codes run from 1 to 10. fromCode returns null for any other code.
 */
public enum DisplayType {

    ODO(1),
    TRIP(2),
    AVG_SPEED(3),
    RPM(4),
    MAX_SPEED(5),
    POWER_OUTPUT_PERCENT(6),
    HUMAN_INPUT_POWER(7),
    SYSTEM_OUT_POWER(8),
    CALORIE(9),
    RANGE(10);

    public int code;
    public static final Map<Integer, DisplayType> BY_CODE = new HashMap<Integer, DisplayType>();

    static {
        for (DisplayType e : DisplayType.values()) {
            BY_CODE.put(e.code, e);
        }
    }

    DisplayType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Unlike CommandType.fromCode, the code is looked up as given, with no masking.
     */
    public static DisplayType fromCode(int code) {
        return BY_CODE.get(code);
    }
}
