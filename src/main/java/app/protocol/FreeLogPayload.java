/*
 * Decodes a 17-byte log frame into four raw bytes, four signed 16-bit values and one 32-bit value,
 * and formats them for display through toString.
 */
package app.protocol;

public class FreeLogPayload extends BasePayload {

	/**
	 * Kept as signed Java bytes, so 0xFF prints as -1.
	 */
	public byte data1;
	public byte data2;
	public byte data3;
	public byte data4;
	public int data5;
	public int data6;
	public int data7;
	public int data8;
	public int data9;

	/**
	 * A length of 17 covers the highest index parse reads, 16, plus one.
	 */
	public FreeLogPayload() {
		// The length and command are preset, so an unparsed instance still carries command 9.
		this.setCommand((byte) 9);
		this.setLength(17);
	}

	// Multi-byte values arrive least significant byte first.
	public BasePayload parse(byte[] payload) {
		// Needs at least 17 bytes, or this throws ArrayIndexOutOfBoundsException. byteAt's zero
		// fallback is not used here.
		this.setCommand(payload[0]);
		this.data1 = payload[1];
		this.data2 = payload[2];
		this.data3 = payload[3];
		this.data4 = payload[4];
		// Arguments go highest byte first, matching the byte order above. For example, bytes 5 and
		// 6 holding 0x34 and 0x12 give 0x1234.
		this.data5 = ByteCombiner.combine16(payload[6], payload[5]);
		// These values are signed, so the bytes FF FF give -1 rather than 65535.
		this.data6 = ByteCombiner.combine16(payload[8], payload[7]);
		this.data7 = ByteCombiner.combine16(payload[10], payload[9]);
		this.data8 = ByteCombiner.combine16(payload[12], payload[11]);
		// Byte 16 is the most significant, and a value of 2^31 or more comes out negative.
		this.data9 = ByteCombiner.combine32(payload[16], payload[15], payload[14], payload[13]);
		// Returns null. The parsed values are read from this object's fields.
		return null;
	}

	@Override
	public String toString() {
		return "D1 = " + this.data1 + " D2 = " + this.data2 + " D3 = " + this.data3 + " D4 = " + this.data4 + " D5 = " + this.data5 + " D6 = " + this.data6 + " D7 = " + this.data7 + " D8 = " + this.data8 + " D9 = " + this.data9;
	}
}
