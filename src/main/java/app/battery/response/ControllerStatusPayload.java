/*
 * Holds a controller snapshot of ten int values, among them soc, pedal rpm, torque, battery
 * voltage and current, target current, speed and angle. The constructor presets the SNAPSHOT1
 * command and length 17. Each setter stores its value unchanged, and this class has no parse
 * method or unit conversion.
 */
package app.battery.response;

import app.protocol.BasePayload;
import app.protocol.CommandType;

public class ControllerStatusPayload extends BasePayload {

    public int status;
    public int lastcode;
    public int soc;
    public int pedalRpm;
    public int torque;
    public int batteryVoltage;
    public int batteryCurrent;
    public int targetCurrent;
    public int speed;
    public int angle;

    public ControllerStatusPayload() {
        // Length 17 is also preset by the SNAPSHOT2 and HOURS_OF_RIDE payloads, so length alone
        // does not identify this reply.
        setCommand((byte) CommandType.SNAPSHOT1.code);
        setLength(17);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLastcode(int lastcode) {
        this.lastcode = lastcode;
    }

    public void setSoc(int soc) {
        this.soc = soc;
    }

    public void setPedalRpm(int pedalRpm) {
        this.pedalRpm = pedalRpm;
    }

    public void setTorque(int torque) {
        this.torque = torque;
    }

    public void setBatteryVoltage(int batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public void setBatteryCurrent(int batteryCurrent) {
        this.batteryCurrent = batteryCurrent;
    }

    public void setTargetCurrent(int targetCurrent) {
        this.targetCurrent = targetCurrent;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    @Override
    public String toString() {
        // Prints all ten fields in declaration order, without command or length.
        return "status = " + status +
                " lastcode = " + lastcode +
                " soc = " +  soc +
                " pedalRpm = " +  pedalRpm +
                " torque = " +  torque +
                " batteryVoltage = " +  batteryVoltage +
                " batteryCurrent = " +  batteryCurrent +
                " targetCurrent = " +  targetCurrent +
                " speed = " +  speed +
                " angle = " + angle;
    }
}
