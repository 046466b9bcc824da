/*
 * Maps each protocol command to its one-byte code and back. A static table, filled from all the
 * constants when the class loads, lets fromCode find a constant by its code.
 */
package app.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Command codes as unsigned byte values.
 */
public enum CommandType {

    HMI_VERSION(0x01),
    FOR_APP_DASHBOARD(0x02),
    FOR_TEST(0x03),
    TRAINING_MODE(0x07),
    FOR_APP_DASHBOARD_V2(0x08),
    PRODUCT_INFO(0x09),
    CLEAR_TRIP(0x10),
    CLEAR_USER_ODO(0x11),
    CLEAR_REMAIN_RANGE(0x12),
    ON_ADD_USER_NAME_DONE(0X21),
    READ_DEVICE_NAME(0X23),
    READ_FW_VERSION(0X26),
    WRITE_KEY_RESPONSE(0x32),
    TUNE_INIT_PARAMS(0x41),
    TUNE_PARAMS_QUERY(0x42),
    TUNE_PARAMS_MODIFY(0x43),
    MTB_PRODUCT_MODEL(0x47),
    SNAPSHOT1(0x60),
    SNAPSHOT2(0x61),
    COMMLOG(0x62),
    ERROR_WARN_COUNT(0x63),
    TEMP_INFO(0x66),
    HOURS_OF_RIDE(0x67),
    HOURS_OF_RIDE2(0x68),
    TRIP_VALUE_OF_SLOPE(0x69),
    HMI_VERSION2(0x70),
    CONTROLLER_VERSION(0x71),
    BATTERY_VERSION(0x72),
    FREE_LOG_0(0xF0),
    FREE_LOG_1(0xF1),
    FREE_LOG_2(0xF2),
    FREE_LOG_3(0xF3),
    FREE_LOG_4(0xF4),
    FREE_LOG_5(0xF5),
    FREE_LOG_6(0xF6),
    FREE_LOG_7(0xF7),
    FREE_LOG_8(0xF8),
    FREE_LOG_9(0xF9),
    MTB_DASHBOARD(0x90),
    MTB_BATTERY_STATUS_1(0x91),
    MTB_BATTERY_STATUS_2(0x92),
    MTB_BATTERY_STATUS_3(0x93),
    MTB_BATTERY_STATUS_4(0x94),
    MTB_MOTOR_STATUS(0x95),
    MTB_DIAGNOSE(0x96);

    /**
     * Kept as an int so codes above 0x7F stay positive; callers cast the code to byte when
     * building a frame.
     */
    public int code;
    public static final Map<Integer, CommandType> BY_CODE = new HashMap<Integer, CommandType>();

    static {
        for (CommandType e : CommandType.values()) {
            BY_CODE.put(e.code, e);
        }
    }

    CommandType(int code) {
        this.code = code;
    }

    /**
     * Masking to the low 8 bits lets a signed byte from a frame match: (byte) 0xF0 is -16, -16 &
     * 0xFF is 240, and that finds FREE_LOG_0. A code with no constant returns null.
     */
    public static CommandType fromCode(int code) {
        return BY_CODE.get(code & 0xFF);
    }
}
