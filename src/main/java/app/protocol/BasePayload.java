/*
 * Base type for the payloads, holding a command code and a length value that subclasses set.
 */
package app.protocol;

public class BasePayload {

	public byte command;
	public int length;

	public byte getCommand() {
		return this.command;
	}

	public int getLength() {
		return this.length;
	}

	/**
	 * An index past the end yields 0 instead of throwing; for example, idx 5 on a 3-byte array
	 * returns 0.
	 */
	public byte byteAt(byte[] payload, int idx) {
		if(idx>=payload.length){
			return (byte)0;
		}
		return payload[idx];
	}

	public void setCommand(byte command) {
		this.command = command;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
