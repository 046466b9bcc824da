/*
 * Feeds hand-built byte arrays to PacketParser and checks the typed payloads it returns. Framed
 * messages go through parseFrame, which yields null for short, mis-started, truncated or unknown
 * frames. Bare packets go through parsePacket, whose multi-byte fields are read in the byte order
 * and signedness each field needs.
 */
package app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.battery.payload.MtbBatteryStatus1Payload;
import app.battery.payload.ProductModelPayload;

public class PacketParserTest {

	/**
	 * Takes ints so bytes above 0x7F can be written as 0xFD rather than as negative literals; the
	 * cast keeps only the low eight bits.
	 */
	private static byte[] b(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	@Test
	public void decodesTheFramesTheAppReads() {
		// speed 0x00FD = 25.3 km/h, energy 4 and light 1, level 2 and smart off, power 50,
		// odometer 12345 tenths
		ForAppInfoPayload dash = (ForAppInfoPayload) PacketParser.parseFrame(
				b(0x55, 10, 0x02, 0x00, 0xFD, 0x14, 0x20, 50, 0x00, 0x00, 0x30, 0x39, 0x00));
		assertEquals(25.3, dash.getSpeed(), 1e-9);
		assertEquals(4, dash.getEnergy());
		assertEquals(1, dash.getLight());
		assertEquals(2, dash.getLevel());
		assertFalse(dash.isSmartMode());
		assertEquals(50, dash.getMotorPower());
		// 12345 tenths is 1234.5, so the expected 1235 means the half is rounded up.
		assertEquals(1235, dash.getOdo(), 1e-9);

		ForAppInfoPayloadV2 mode = (ForAppInfoPayloadV2) PacketParser.parseFrame(
				b(0x55, 15, 0x08, 0x01, 0x00, 0x03, 0x31, 0, 0, 0, 0, 90, 4, 7, 0x01, 0x01, 2, 0));
		// Here the speed bytes 0x01 0x00 are read high byte first: 256 tenths, 25.6.
		assertEquals(25.6, mode.getSpeed(), 1e-9);
		assertTrue(mode.isSmartMode());
		assertEquals(3, mode.getLevel());
		assertEquals(90, mode.getInfoData());
		assertEquals(DisplayType.RPM.getCode(), mode.getInfoIndex());
		assertEquals(7, mode.getErrorCode());
		// the warning word stands low byte first
		assertEquals(0x0101, mode.getWarningByte());
		assertEquals(2, mode.getErrorProtection());

		ProductModelPayload model = (ProductModelPayload) PacketParser.parseFrame(b(0x55, 2, 0x47, 8, 0));
		assertEquals("JF1", model.getModelName());

		ProductInfoResponsePayload info = (ProductInfoResponsePayload) PacketParser.parseFrame(b(0x55, 6, 0x09, 1, 3, 0x06, 0x00, 1, 0));
		assertTrue(info.getHasSmartMode());
		assertEquals(6, info.getInfoIndex());
		assertTrue(info.getHasLight());

		// An unknown command byte gives null rather than an exception.
		assertNull(PacketParser.parseFrame(b(0x55, 2, 0x7E, 1, 0)));
	}

	@Test
	public void rejectsBrokenFrames() {
		assertNull(PacketParser.parseFrame(b(0x55)));
		assertNull(PacketParser.parseFrame(b(0x54, 1, 0x09)));
		// The length byte promises five payload bytes, but the array ends after one.
		assertNull(PacketParser.parseFrame(b(0x55, 5, 0x09)));
		// a dashboard payload too short for its fields
		assertNull(PacketParser.parseFrame(b(0x55, 3, 0x02, 0x00, 0xFD)));
	}

	@Test
	public void readsSignedAndUnsignedValuesInTheirByteOrder() {
		// voltage 0xA0F0 unsigned, current 0xFF38 signed = -200, capacity stands low byte first
		MtbBatteryStatus1Payload battery = (MtbBatteryStatus1Payload) PacketParser.parsePacket(
				b(0x91, 80, 0x10, 0x27, 0, 0, 0xF0, 0xA0, 0x38, 0xFF, 95));
		assertEquals(10000, battery.remainingCapacity);
		assertEquals(0xA0F0, battery.voltage);
		// 0xFF38 read as a signed 16-bit value is 65336 - 65536 = -200.
		assertEquals(-200, battery.current);

		FreeLogPayload log = (FreeLogPayload) PacketParser.parsePacket(
				b(0xF0, 1, 2, 3, 4, 0xFE, 0xFF, 0, 0, 0, 0, 0, 0, 0x78, 0x56, 0x34, 0x12));
		// Bytes FE FF, low byte first, make 0xFFFE, which as a signed 16-bit value is -2.
		assertEquals(-2, log.data5);
		assertEquals(0x12345678, log.data9);
	}
}
