/*
 * Decodes a 13-byte reply for the TRIP_VALUE_OF_SLOPE command into three 32-bit counts named by
 * range. parse returns a new instance. After the command byte the counts take four bytes each, so
 * 1 + 3 × 4 gives the preset length of 13.
 */
package app.battery.response;

import app.protocol.BasePayload;
import app.protocol.CommandType;
import app.protocol.ByteCombiner;

public class TimeBucketsPayload extends BasePayload{
    public int between0to2;
    public int between3to5;
    public int moreThan6;

    public TimeBucketsPayload() {
        setCommand((byte) CommandType.TRIP_VALUE_OF_SLOPE.code);
        setLength(13);
    }

    public void setBetween0to2(int between0to2) {
        this.between0to2 = between0to2;
    }

    public void setBetween3to5(int between3to5) {
        this.between3to5 = between3to5;
    }

    public void setMoreThan6(int moreThan6) {
        this.moreThan6 = moreThan6;
    }

    /**
     * Reads offsets 0x00 to 0x0C; the receiver is not modified, so use the returned object.
     */
    public BasePayload parse(byte[] msg) {
        TimeBucketsPayload payload = new TimeBucketsPayload();
        // Replaces the preset command with the received byte, without checking it.
        payload.setCommand(byteAt(msg, 0x00));

        // Each count passes its highest offset first to combineUnsigned32.
        payload.setBetween0to2( ByteCombiner.combineUnsigned32(
                byteAt(msg, 0x04),
                byteAt(msg, 0x03),
                byteAt(msg, 0x02),
                byteAt(msg, 0x01)
            )
        );

        // Offsets 0x05-0x08, passed as 0x08, 0x07, 0x06, 0x05.
        payload.setBetween3to5( ByteCombiner.combineUnsigned32(
                byteAt(msg, 0x08),
                byteAt(msg, 0x07),
                byteAt(msg, 0x06),
                byteAt(msg, 0x05)
            )
        );

        // Offsets 0x09-0x0C, the last four bytes of the reply.
        payload.setMoreThan6( ByteCombiner.combineUnsigned32(
                byteAt(msg, 0x0C),
                byteAt(msg, 0x0B),
                byteAt(msg, 0x0A),
                byteAt(msg, 0x09)
            )
        );
        return payload;
    }

    @Override
    public String toString() {
        return "between0to2 = " + between0to2 +
                " between3to5 = " + between3to5 +
                " moreThan6 = " + moreThan6;
    }
}
