/*
 * Encodes a level value as a two-byte body: command code 5, then the value.
 */
package app.protocol;

public class LevelPayload extends BasePayload {

	public byte value;

	public LevelPayload() {
		super.setCommand((byte) 5);
	}

	public void setValue(byte value) {
		this.value = value;
	}

	public byte[] encode() {
		return new byte[]{super.getCommand(), this.value};
	}
}
