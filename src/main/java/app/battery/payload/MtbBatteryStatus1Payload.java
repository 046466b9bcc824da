/*
 * Stores six int fields of a battery status reply, each written unchanged by its setter, with no
 * scaling, range check or parsing in this class.
 */
package app.battery.payload;

import app.protocol.BasePayload;

public class MtbBatteryStatus1Payload extends BasePayload {

    /**
     * The fields are public and may be set directly, since the setters do nothing beyond
     * assignment.
     */
    public int soc;
    public int soh;
    public int remainingCapacity;
    public int voltage;
    public int current;
    public int error;

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setRemainingCapacity(int remainingCapacity) {
        this.remainingCapacity = remainingCapacity;
    }

    public void setSoc(int soc) {
        this.soc = soc;
    }

    public void setSoh(int soh) {
        this.soh = soh;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    @Override
    public String toString() {
        // Fields are printed in an order different from their declaration, starting with
        // remainingCapacity.
        return  "return MtbBatteryStatus1Payload: " +
                "remainingCapacity = " + remainingCapacity +
                " voltage = " + voltage +
                " current = " + current +
                " soc = " + soc +
                " soh = " + soh +
                "error = " + error;
    }
}
