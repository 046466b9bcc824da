/*
 * Decodes an 11-byte counter reply made of a command byte and five 16-bit counts. The constructor
 * presets the COMMLOG command and length 11. parse then reads each count from two adjacent bytes,
 * passing the higher offset first to ByteCombiner.combineUnsigned16. parse builds and returns a
 * new instance and never modifies the object it is called on, so callers must use its return
 * value.
 */
package app.battery.response;

import app.protocol.BasePayload;
import app.protocol.CommandType;
import app.protocol.ByteCombiner;

public class BatteryCountPayload extends BasePayload {
    public int controllerSendCountNoLoading;
    public int controllerSendCountLoading;
    public int batteryRepliedCountNoLoading;
    public int batteryRepliedCountLoading;
    public int batterySocDropRiseCount;

    public BatteryCountPayload() {
        setCommand((byte) CommandType.COMMLOG.code);
        setLength(11);
    }

    public void setControllerSendCountNoLoading(int controllerSendCountNoLoading) {
        this.controllerSendCountNoLoading = controllerSendCountNoLoading;
    }

    public void setControllerSendCountLoading(int controllerSendCountLoading) {
        this.controllerSendCountLoading = controllerSendCountLoading;
    }

    public void setBatteryRepliedCountNoLoading(int batteryRepliedCountNoLoading) {
        this.batteryRepliedCountNoLoading = batteryRepliedCountNoLoading;
    }

    public void setBatterySocDropRiseCount(int batterySocDropRiseCount) {
        this.batterySocDropRiseCount = batterySocDropRiseCount;
    }

    public void setBatteryRepliedCountLoading(int batteryRepliedCountLoading) {
        this.batteryRepliedCountLoading = batteryRepliedCountLoading;
    }

    /**
     * Reads offsets 0x00 to 0x0A, the same 11 bytes that the preset length covers.
     */
    public BasePayload parse(byte[] msg) {
        BatteryCountPayload payload = new BatteryCountPayload();
        // Replaces the preset command with the received one; nothing here rejects a reply that
        // carries another code.
        payload.setCommand(byteAt(msg, 0x00));
        // Example: msg[1] = 0x34 and msg[2] = 0x12 are passed as (0x12, 0x34); the other four
        // counts use the same pairing, from 0x03-0x04 through 0x09-0x0A.
        payload.setControllerSendCountNoLoading(ByteCombiner.combineUnsigned16(
                byteAt(msg, 0x02),
                byteAt(msg, 0x01)
        ));
        payload.setControllerSendCountLoading(ByteCombiner.combineUnsigned16(
                byteAt(msg, 0x04),
                byteAt(msg, 0x03)
        ));
        payload.setBatteryRepliedCountNoLoading(ByteCombiner.combineUnsigned16(
                byteAt(msg, 0x06),
                byteAt(msg, 0x05)
        ));
        payload.setBatteryRepliedCountLoading(ByteCombiner.combineUnsigned16(
                byteAt(msg, 0x08),
                byteAt(msg, 0x07)
        ));
        payload.setBatterySocDropRiseCount(ByteCombiner.combineUnsigned16(
                byteAt(msg, 0x0A),
                byteAt(msg, 0x09)
        ));
        return payload;
    }


    @Override
    public String toString() {
        // Prints the five counts only, without the command byte.
        return "controllerSendCountNoLoading = " + controllerSendCountNoLoading +
                " controllerSendCountLoading = " + controllerSendCountLoading +
                " batteryRepliedCountNoLoading = " + batteryRepliedCountNoLoading +
                " batteryRepliedCountLoading = " + batteryRepliedCountLoading +
                " batterySocDropRiseCount = " + batterySocDropRiseCount;
    }
}
