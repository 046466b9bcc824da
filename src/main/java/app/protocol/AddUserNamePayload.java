/*
 * Carries a user name and encodes it as a frame body: the command byte, then the name's bytes in
 * the platform default charset.
 */
package app.protocol;

public class AddUserNamePayload extends BasePayload {

	public String userName;

	public AddUserNamePayload() {
		super.setCommand((byte) CommandType.ON_ADD_USER_NAME_DONE.code);
	}

	public void setUserName(String name) {
		this.userName = name;
	}

	public byte[] encode() {
		byte[] data = this.userName.getBytes();
		byte[] frame = new byte[data.length + 1];
		frame[0] = super.getCommand();

		for(int i = 0; i < data.length; ++i) {
			frame[i + 1] = data[i];
		}

		return frame;
	}
}
