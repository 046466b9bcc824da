/*
 * Describes a clear-remaining-range command with length 2 and a range value that is 99 until it is
 * set.
 */
package app.protocol;

public class ClearRemainRangePayload extends BasePayload {

	public int remainRange = 99;

	public ClearRemainRangePayload() {
		super.setCommand((byte) CommandType.CLEAR_REMAIN_RANGE.code);
		super.setLength(2);
	}

	public void setRemainRange(int range) {
		this.remainRange = range;
	}

	@Override
	public String toString() {
		return "ClearRemainRangePayload result = " + this.remainRange + " (default is 99)";
	}
}
