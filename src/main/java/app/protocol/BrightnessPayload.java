/*
 * Encodes a brightness value as a two-byte body: command code 4, then the value.
 */
package app.protocol;

public class BrightnessPayload extends BasePayload {

	public byte value;

	public BrightnessPayload() {
		super.setCommand((byte) 4);
	}

	public void setValue(byte value) {
		this.value = value;
	}

	public byte[] encode() {
		return new byte[]{super.getCommand(), this.value};
	}
}
