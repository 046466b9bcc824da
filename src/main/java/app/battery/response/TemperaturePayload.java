/*
 * Decodes a 5-byte reply for the TEMP_INFO command: after the command byte, each of the four
 * values is a single byte at offsets 0x01 to 0x04. parse returns a new instance and leaves the
 * receiver unchanged.
 */
package app.battery.response;

import app.protocol.BasePayload;
import app.protocol.CommandType;

public class TemperaturePayload extends BasePayload {
    public int recentTemp;
    public int highestTemp;
    public int lowestTemp;
    public int maxSocDropValue;

    public TemperaturePayload() {
        setCommand((byte) CommandType.TEMP_INFO.code);
        setLength(5);
    }

    public void setRecentTemp(int recentTemp) {
        this.recentTemp = recentTemp;
    }

    public void setHighestTemp(int highestTemp) {
        this.highestTemp = highestTemp;
    }

    public void setLowestTemp(int lowestTemp) {
        this.lowestTemp = lowestTemp;
    }

    public void setMaxSocDropValue(int maxSocDropValue) {
        this.maxSocDropValue = maxSocDropValue;
    }

    /**
     * Needs at least 5 bytes, the preset length. No bytes are combined, so each value holds one
     * byte exactly as byteAt returns it.
     */
    public BasePayload parse(byte[] msg) {
        TemperaturePayload payload = new TemperaturePayload();
        payload.setCommand(byteAt(msg, 0x00));
        payload.setRecentTemp(byteAt(msg, 0x01));
        payload.setHighestTemp(byteAt(msg, 0x02));
        payload.setLowestTemp(byteAt(msg, 0x03));
        payload.setMaxSocDropValue(byteAt(msg, 0x04));
        return payload;
    }

    @Override
    public String toString() {
        // Leaves out the command byte.
        return "recentTemp = " + recentTemp +
                " highestTemp = " + highestTemp +
                " lowestTemp = " + lowestTemp +
                " maxSocDropValue = " + maxSocDropValue;
    }
}
