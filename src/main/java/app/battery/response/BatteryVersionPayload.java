/*
 * Holds a version reply as result code, version and revision ints. The constructor presets the
 * BATTERY_VERSION command and length 6, and setters fill the fields because this class has no
 * parse method.
 */
package app.battery.response;

import app.protocol.BasePayload;
import app.protocol.CommandType;

public class BatteryVersionPayload extends BasePayload {

    public int resultCode;
    public int batteryVersion;
    public int batteryReversion;

    public BatteryVersionPayload() {
        setCommand((byte) CommandType.BATTERY_VERSION.code);
        setLength(6);
    }

    public void setBatteryReversion(int batteryReversion) {
        this.batteryReversion = batteryReversion;
    }

    public void setBatteryVersion(int batteryVersion) {
        this.batteryVersion = batteryVersion;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        // The output leaves out command and length.
        return "resultCode = " + resultCode + " batteryVersion = " + batteryVersion + " batteryReversion = " + batteryReversion;
    }
}
