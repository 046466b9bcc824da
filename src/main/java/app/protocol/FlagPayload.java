/*
 * Encodes a boolean as a two-byte body: command code 6, then 1 for true or 0 for false.
 */
package app.protocol;

public class FlagPayload extends BasePayload {

	public boolean flag;

	public FlagPayload() {
		super.setCommand((byte) 6);
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public byte[] encode() {
		return new byte[]{super.getCommand(), (byte) (flag ? 1 : 0)};
	}
}
