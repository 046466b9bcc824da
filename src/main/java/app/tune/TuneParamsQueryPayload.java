/*
 * Holds a query reply: the index and count as bytes and up to three int values. Each is set
 * through its own setter and read from the public fields.
 */
package app.tune;

import app.protocol.BasePayload;

/**
 * Reply to TUNE_PARAMS_QUERY (0x42): which parameters were read, and up to three values.
 */
public class TuneParamsQueryPayload extends BasePayload {

	public byte queryIndex;
	public byte queryCount;
	public int value1;
	public int value2;
	/**
	 * The values are ints, unlike the two byte fields above.
	 */
	public int value3;

	public void setQueryIndex(byte queryIndex) {
		this.queryIndex = queryIndex;
	}

	public void setQueryCount(byte queryCount) {
		this.queryCount = queryCount;
	}

	public void setValue1(int value1) {
		this.value1 = value1;
	}

	public void setValue2(int value2) {
		this.value2 = value2;
	}

	public void setValue3(int value3) {
		this.value3 = value3;
	}
}
