/*
 * Builds complete outgoing frames. Each encode method fills a payload object or a short command
 * array and passes its bytes to wrapFrame, which adds the head byte, the length and the checksum.
 * Request frames carry only the command code, except the dashboard V2 request, which adds an index
 * byte.
 */
package app.protocol;

import app.tune.TuneModifyRequest;

public class PacketEncoder {

	public PacketEncoder() {
	}

	// Frame: 0x55, payload length, payload bytes, 8-bit sum of all preceding bytes.
	public static byte[] wrapFrame(byte[] payload) {
		byte HEAD_BYTE = (byte) 0x55;
		byte checksum = 0;
		// The frame has three more bytes than the payload: head, length and checksum.
		byte[] frame = new byte[payload.length + 3];
		frame[0] = HEAD_BYTE;
		frame[1] = (byte)payload.length;

		for(int idx = 0; idx < payload.length; ++idx) {
			frame[2 + idx] = payload[idx];
		}

		// Sums the head, the length and the payload, stopping before the checksum slot. Byte
		// addition wraps around, so the sum is kept modulo 256. Example: the payload {0x02} gives
		// 0x55 + 0x01 + 0x02 = 0x58, so the frame is 55 01 02 58.
		for(int idx = 0; idx < frame.length - 1; ++idx) {
			checksum += frame[idx];
		}

		frame[2 + payload.length] = checksum;
		return frame;
	}

	public static byte[] encodeUserName(String name) {
		AddUserNamePayload payload = new AddUserNamePayload();
		payload.setUserName(name);
		return wrapFrame(payload.encode());
	}

	public static byte[] encodeFlag(boolean flag) {
		FlagPayload payload = new FlagPayload();
		payload.setFlag(flag);
		return wrapFrame(payload.encode());
	}

	/**
	 * Only the low 8 bits of val are sent, so 300 goes out as 44. The same applies to
	 * encodeLight.
	 */
	public static byte[] encodeLevel(int val) {
		LevelPayload payload = new LevelPayload();
		payload.setValue((byte)val);
		return wrapFrame(payload.encode());
	}

	public static byte[] encodeLight(int val) {
		BrightnessPayload payload = new BrightnessPayload();
		payload.setValue((byte)val);
		return wrapFrame(payload.encode());
	}

	public static byte[] encodeNavigation(NavigationPayload.RouteState status, NavigationPayload.Direction dir, int distance) {
		NavigationPayload payload = new NavigationPayload();
		payload.setRouteState(status);
		payload.setDirection(dir);
		payload.setDistance(distance);
		return wrapFrame(payload.encode());
	}

	/**
	 * infoIndex is cast to byte, so only its low 8 bits are sent.
	 */
	public static byte[] encodeDashboardV2Request(int infoIndex) {
		byte cmd = (byte) CommandType.FOR_APP_DASHBOARD_V2.code;
		byte[] payload = new byte[]{cmd, (byte)infoIndex};
		return wrapFrame(payload);
	}

	public static byte[] encodeProductInfoRequest() {
		byte cmd = (byte) CommandType.PRODUCT_INFO.code;
		byte[] payload = new byte[]{cmd};
		return wrapFrame(payload);
	}

	public static byte[] encodeModelRequest() {
		byte cmd = (byte) CommandType.MTB_PRODUCT_MODEL.code;
		byte[] payload = new byte[]{cmd};
		return wrapFrame(payload);
	}

	public static byte[] encodeDashboardRequest() {
		byte cmd = (byte) CommandType.FOR_APP_DASHBOARD.code;
		byte[] payload = new byte[]{cmd};
		return wrapFrame(payload);
	}

	public static byte[] encodeTuneInitRequest() {
		byte cmd = (byte) CommandType.TUNE_INIT_PARAMS.code;
		byte[] payload = new byte[]{cmd};
		return wrapFrame(payload);
	}

	/**
	 * The request object reports its own size and writes its bytes into the buffer before framing.
	 */
	public static byte[] encodeTuneParams(int maxPower, int assistLevel, int resistLevel) {
		TuneModifyRequest payload = new TuneModifyRequest(maxPower, assistLevel, resistLevel);
		byte[] data = new byte[payload.getSize()];
		payload.writeTo(data);
		return wrapFrame(data);
	}
}
