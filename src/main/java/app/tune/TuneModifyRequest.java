/*
 * Builds a four-byte parameter-change request from three int values. getSize tells the caller how
 * large an array to give writeTo.
 */
package app.tune;

import app.protocol.CommandType;

/**
 * TUNE_PARAMS_MODIFY (0x43) request: command, maximum power, assist level and resist level, a
 * byte each.
 */
public class TuneModifyRequest {

	private static final byte COMMAND = (byte) CommandType.TUNE_PARAMS_MODIFY.code;

	private final int maxPower;
	private final int assistLevel;
	private final int resistLevel;

	public TuneModifyRequest(int maxPower, int assistLevel, int resistLevel) {
		this.maxPower = maxPower;
		this.assistLevel = assistLevel;
		this.resistLevel = resistLevel;
	}

	/**
	 * This must match the four bytes that writeTo fills.
	 */
	public int getSize() {
		return 4;
	}

	/**
	 * The array must hold at least getSize() bytes, or this throws ArrayIndexOutOfBoundsException.
	 */
	public void writeTo(byte[] data) {
		data[0] = COMMAND;
		// Each cast keeps the low 8 bits, so a maxPower of 300 is sent as 44.
		data[1] = (byte) this.maxPower;
		data[2] = (byte) this.assistLevel;
		data[3] = (byte) this.resistLevel;
	}
}
