/*
 * Holds the success flag of a name-add reply, under the same command code as the request, and
 * renders it as text.
 */
package app.protocol;

public class AddUserNameResult extends BasePayload {

	public boolean success;

	public AddUserNameResult() {
		super.setCommand((byte) CommandType.ON_ADD_USER_NAME_DONE.code);
	}

	public boolean isSuccess() {
		return this.success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@Override
	public String toString() {
		return "AddUserNameResult result = " + this.isSuccess();
	}
}
