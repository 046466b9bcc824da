/*
 * Describes the clear-trip command, with its length set to 1.
 */
package app.protocol;

public class ClearTripPayload extends BasePayload {

	public ClearTripPayload() {
		super.setCommand((byte) CommandType.CLEAR_TRIP.code);
		super.setLength(1);
	}

	@Override
	public String toString() {
		return "ClearTripPayload";
	}
}
