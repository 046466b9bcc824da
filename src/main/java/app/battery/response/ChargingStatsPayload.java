/*
 * Decodes a 16-byte statistics reply for the HOURS_OF_RIDE2 command into one single-byte count,
 * one 16-bit count and three 32-bit values. parse returns a new instance whose fields come from
 * consecutive offsets 0x01 to 0x0F. Each multi-byte value is passed to ByteCombiner highest offset
 * first, and the receiver is left unchanged.
 */
package app.battery.response;

import app.protocol.BasePayload;
import app.protocol.CommandType;
import app.protocol.ByteCombiner;

public class ChargingStatsPayload extends BasePayload {

    public int chargingCountWithAssistedRiding;
    public int powerOnCount;
    public int lastPowerOnTime;
    public int lastShutDownReasonIsUnknownTime;
    public int lastBtySocDropRiseTime;

    public ChargingStatsPayload() {
        setCommand((byte) CommandType.HOURS_OF_RIDE2.code);
        setLength(16);
    }

    public void setChargingCountWithAssistedRiding(int chargingCountWithAssistedRiding) {
        this.chargingCountWithAssistedRiding = chargingCountWithAssistedRiding;
    }

    public void setPowerOnCount(int powerOnCount) {
        this.powerOnCount = powerOnCount;
    }

    public void setLastPowerOnTime(int lastPowerOnTime) {
        this.lastPowerOnTime = lastPowerOnTime;
    }

    public void setLastShutDownReasonIsUnknownTime(int lastShutDownReasonIsUnknownTime) {
        this.lastShutDownReasonIsUnknownTime = lastShutDownReasonIsUnknownTime;
    }

    public void setLastBtySocDropRiseTime(int lastBtySocDropRiseTime) {
        this.lastBtySocDropRiseTime = lastBtySocDropRiseTime;
    }

    /**
     * Needs at least 16 bytes, offsets 0x00 to 0x0F, matching the preset length.
     */
    public BasePayload parse(byte[] msg) {
        ChargingStatsPayload payload = new ChargingStatsPayload();
        // Overwrites the preset command with the received byte, without checking it.
        payload.setCommand(byteAt(msg, 0x00));
        // A single byte at 0x01, handed to the int setter with no combining.
        payload.setChargingCountWithAssistedRiding(byteAt(msg, 0x01));

        // Example: the bytes at 0x02 and 0x03 are passed as (msg[3], msg[2]).
        payload.setPowerOnCount( ByteCombiner.combineUnsigned16(
                byteAt(msg, 0x03),
                byteAt(msg, 0x02)
            )
        );

        // Each 32-bit field takes four bytes, so the three fields occupy 0x04-0x07, 0x08-0x0B and
        // 0x0C-0x0F.
        payload.setLastPowerOnTime( ByteCombiner.combineUnsigned32(
                byteAt(msg, 0x07),
                byteAt(msg, 0x06),
                byteAt(msg, 0x05),
                byteAt(msg, 0x04)
            )
        );

        payload.setLastShutDownReasonIsUnknownTime( ByteCombiner.combineUnsigned32(
                byteAt(msg, 0x0B),
                byteAt(msg, 0x0A),
                byteAt(msg, 0x09),
                byteAt(msg, 0x08)
            )
        );

        payload.setLastBtySocDropRiseTime( ByteCombiner.combineUnsigned32(
                byteAt(msg, 0x0F),
                byteAt(msg, 0x0E),
                byteAt(msg, 0x0D),
                byteAt(msg, 0x0C)
            )
        );

        return payload;
    }

    @Override
    public String toString() {
        // Prints all five fields but not the command byte.
        return "chargingCoutWithAssistedRiding = " + chargingCountWithAssistedRiding +
                " powerOnCount = " + powerOnCount +
                " lastPowerOnTime = " + lastPowerOnTime +
                " lastShutDownReasonIsUnknownTime = " + lastShutDownReasonIsUnknownTime +
                " lastBtySocDropRiseTime = " + lastBtySocDropRiseTime;
    }
}
