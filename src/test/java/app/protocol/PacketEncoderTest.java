/*
 * Checks that each PacketEncoder method returns the whole frame for its command and arguments,
 * compared with frames built by a helper that applies the framing rule by itself.
 */
package app.protocol;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PacketEncoderTest {

	/**
	 * Builds start byte 0x55, the payload length, the payload, then the low byte of the sum of all
	 * of them; frame(0x02) gives 55 01 02 58.
	 */
	private static byte[] frame(int... payload) {
		byte[] bytes = new byte[payload.length + 3];
		bytes[0] = 0x55;
		bytes[1] = (byte) payload.length;
		int sum = 0x55 + payload.length;
		for (int i = 0; i < payload.length; i++) {
			bytes[i + 2] = (byte) payload[i];
			sum += payload[i];
		}
		bytes[bytes.length - 1] = (byte) sum;
		return bytes;
	}

	@Test
	public void framesEachRequestAndSetting() {
		// Written out by hand, this equals frame(0x09): 0x55 + 1 + 9 = 0x5F.
		assertArrayEquals(new byte[]{0x55, 0x01, 0x09, 0x5F}, PacketEncoder.encodeProductInfoRequest());
		assertArrayEquals(frame(0x02), PacketEncoder.encodeDashboardRequest());
		assertArrayEquals(frame(0x47), PacketEncoder.encodeModelRequest());
		assertArrayEquals(frame(0x41), PacketEncoder.encodeTuneInitRequest());
		assertArrayEquals(frame(0x08, 7), PacketEncoder.encodeDashboardV2Request(DisplayType.HUMAN_INPUT_POWER.getCode()));
		assertArrayEquals(frame(5, 2), PacketEncoder.encodeLevel(2));
		// 300 does not fit a byte and goes out as 44, its low eight bits (300 - 256).
		assertArrayEquals(frame(4, 44), PacketEncoder.encodeLight(300));
		assertArrayEquals(frame(6, 1), PacketEncoder.encodeFlag(true));
		assertArrayEquals(frame(33, 'A', 'n', 'n'), PacketEncoder.encodeUserName("Ann"));
		assertArrayEquals(frame(0x43, 8, 1, 60), PacketEncoder.encodeTuneParams(8, 1, 60));
		// distance 0x01020304 goes out low byte first
		assertArrayEquals(frame(49, 2, 3, 4, 3, 2, 1), PacketEncoder.encodeNavigation(
				NavigationPayload.RouteState.ARRIVED, NavigationPayload.Direction.BACK_RIGHT, 0x01020304));
	}
}
