/*
 * Keeps one byte field at exactly 10 bytes by padding shorter input with leading zeros. The field
 * can be set directly or through setPaddedBytes.
 */
package app.battery.payload;

import app.protocol.BasePayload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MtbBatteryStatus4Payload extends BasePayload {

    /**
     * Starts as ten zero bytes until setPaddedBytes replaces the array.
     */
    public byte[] paddedBytes = new byte[10];

    public MtbBatteryStatus4Payload(){}

    // Left-pads the value with zeros up to 10 bytes.
    public void setPaddedBytes(byte[] value) throws IOException {
        // Longer input gives a negative count, so no zeros are written and the stored array
        // exceeds 10 bytes.
        if(value.length != 10) {
            // For a 7-byte value the count is 3, so the result is 00 00 00 followed by the seven
            // bytes.
            final int zeroPaddingNumber = 10 - value.length;
            ByteArrayOutputStream paddingZero = new ByteArrayOutputStream();
            for (int i = 0; i < zeroPaddingNumber; i++) {
                paddingZero.write(0x00);
            }
            // A null value fails earlier, at value.length, with a NullPointerException.
            paddingZero.write(value);
            paddedBytes = paddingZero.toByteArray();
        } else {
            // Stored without copying, so later caller changes to the array show here.
            this.paddedBytes = value;
        }
    }
}
