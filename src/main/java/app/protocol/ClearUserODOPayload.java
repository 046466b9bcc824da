/*
 * Describes the clear-user-odometer command, with its length set to 1.
 */
package app.protocol;

public class ClearUserODOPayload extends BasePayload {

	public ClearUserODOPayload() {
		super.setCommand((byte) CommandType.CLEAR_USER_ODO.code);
		super.setLength(1);
	}

	@Override
	public String toString() {
		return "ClearUserODOPayload";
	}
}
