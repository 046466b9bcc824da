/*
 * Static helpers that turn bytes into int values and back, so payload parsers and request builders
 * share one conversion.
 */
package app.protocol;

/**
 * Joins frame bytes into numbers and splits numbers into bytes. Every combine method takes its
 * bytes most significant first, whatever order they stand in the frame.
 */
public final class ByteCombiner {

	private ByteCombiner() {
	}

	public static int unsignedByte(byte b) {
		// Masking stops sign extension, so (byte) 0xF0 gives 240 rather than -16.
		return b & 0xFF;
	}

	public static int lowNibble(byte b) {
		return b & 0x0F;
	}

	public static int highNibble(byte b) {
		// The shift keeps the sign bits, and the mask drops them, so 0xF0 gives 15.
		return (b >> 4) & 0x0F;
	}

	// 0..65535
	public static int combineUnsigned16(byte high, byte low) {
		return (unsignedByte(high) << 8) | unsignedByte(low);
	}

	// The bits of an unsigned 32-bit value; values from 2^31 up come out negative.
	public static int combineUnsigned32(byte b3, byte b2, byte b1, byte b0) {
		return (unsignedByte(b3) << 24) | (unsignedByte(b2) << 16) | (unsignedByte(b1) << 8) | unsignedByte(b0);
	}

	// -32768..32767
	public static int combine16(byte high, byte low) {
		// For high 0xFF and low 0xFE, the unsigned value is 65534, which the short cast turns into
		// -2.
		return toSigned16(combineUnsigned16(high, low));
	}

	public static int combine32(byte b3, byte b2, byte b1, byte b0) {
		// Returns the same bits as combineUnsigned32, which a Java int already reads as signed.
		return combineUnsigned32(b3, b2, b1, b0);
	}

	// Reads the low 16 bits as a two's complement value.
	public static int toSigned16(int value) {
		return (short) value;
	}

	// Most significant byte first.
	public static byte[] toBytes(int value) {
		// For example, 0x01020304 gives {1, 2, 3, 4}.
		return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}
}
