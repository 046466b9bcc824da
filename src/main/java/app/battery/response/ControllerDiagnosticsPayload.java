/*
 * Holds a controller snapshot of eight int values: status, controller and motor temperature,
 * schedule mode and step, happenedTime, IO status and hall status. The constructor presets the
 * SNAPSHOT2 command and length 17, and setters store each field unchanged because this class has
 * no parse method.
 */
package app.battery.response;

import app.protocol.BasePayload;
import app.protocol.CommandType;

public class ControllerDiagnosticsPayload extends BasePayload {

    public int status;
    public int controllerTemp;
    public int motorTemp;
    public int scheduleMode;
    public int scheduleStep;
    /**
     * happenedTime is stored as received; this class applies no time conversion.
     */
    public int happenedTime;
    public int IOStatus;
    public int hallStatus;

    public ControllerDiagnosticsPayload() {
        setCommand((byte) CommandType.SNAPSHOT2.code);
        setLength(17);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setControllerTemp(int controllerTemp) {
        this.controllerTemp = controllerTemp;
    }

    public void setMotorTemp(int motorTemp) {
        this.motorTemp = motorTemp;
    }

    public void setScheduleMode(int scheduleMode) {
        this.scheduleMode = scheduleMode;
    }

    public void setScheduleStep(int scheduleStep) {
        this.scheduleStep = scheduleStep;
    }

    public void setHappenedTime(int happenedTime) {
        this.happenedTime = happenedTime;
    }

    public void setIOStatus(int IOStatus) {
        this.IOStatus = IOStatus;
    }

    public void setHallStatus(int hallStatus) {
        this.hallStatus = hallStatus;
    }

    @Override
    public String toString() {
        // Lists all eight fields in declaration order, with no units or scaling applied, and
        // leaves out the command and length.
        return "status = " + status +
                " controllerTemp = " + controllerTemp +
                " motorTemp = " + motorTemp +
                " scheduleMode = " + scheduleMode +
                " scheduleStep = " + scheduleStep +
                " happenedTime = " + happenedTime +
                " IOStatus = " + IOStatus +
                " hallStatus = " + hallStatus;
    }
}
