/*
 * Holds the two init parameter bytes and answers feature questions from bits of the first.
 */
package app.tune;

import app.protocol.BasePayload;

/**
 * Reply to TUNE_INIT_PARAMS (0x41): the first parameter holds the feature bits of FeatureFlag.
 */
public class TuneInitParamsPayload extends BasePayload {

	public byte initParam1;
	public byte initParam2;

	public void setInitParam1(byte initParam1) {
		this.initParam1 = initParam1;
	}

	public void setInitParam2(byte initParam2) {
		this.initParam2 = initParam2;
	}

	public boolean isFeatureSupported(FeatureFlag flag) {
		// The byte is sign-extended before the shift, but masking with 1 keeps only the tested
		// bit. With initParam1 0x05, FITNESS at bit 0 reports true.
		return ((this.initParam1 >> flag.bit) & 1) == 1;
	}

	@Override
	public String toString() {
		return "TuneInitParamsPayload initParam1 = " + this.initParam1 + " initParam2 = " + this.initParam2;
	}
}
