/*
 * Gathers the registers of one diagnostic reply. The command register goes into a
 * BatteryLevelState so its percent is derived when set, while the rest are stored as plain ints.
 */
package app.battery.payload;

import app.protocol.BasePayload;

public class DiagnosePayload extends BasePayload {
    public int batteryStateRegisters;
    public BatteryLevelState batteryCommandRegister;
    public int segmentCounter;
    public int swFaultEvents;

    public DiagnosePayload() {
        // Created up front because setBatteryCommandRegister and toString both dereference it.
        batteryCommandRegister = new BatteryLevelState();
    }

    public void setBatteryCommandRegister(int batteryCommandRegister) {
        this.batteryCommandRegister.setRawValue(batteryCommandRegister);
    }

    public void setBatteryStateRegisters(int batteryStateRegisters) {
        this.batteryStateRegisters = batteryStateRegisters;
    }

    public void setSegmentCounter(int segmentCounter) {
        this.segmentCounter = segmentCounter;
    }

    public void setSwFaultEvents(int swFaultEvents) {
        this.swFaultEvents = swFaultEvents;
    }

    @Override
    public String toString() {
        // Prints only the command register's raw value, not the derived percent.
        return "return DiagnosePayload: " +
                "batteryStateRegisters = " + batteryStateRegisters +
                " segmentCounter = " + segmentCounter +
                " swFaultEvents = " + swFaultEvents +
                " batteryCommandRegister = " + batteryCommandRegister.getRawValue();
    }

}
