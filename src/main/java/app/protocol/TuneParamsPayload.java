/*
 * Holds a set of tuning values: ten numbered integer parameters and one boolean flag, each with
 * its own setter. The class has no getters or encoder, so the values are read through the public
 * fields. The constructor sets no command code, so command stays 0 unless a caller sets it.
 */
package app.protocol;

public class TuneParamsPayload extends BasePayload {

	public int tuneParam7;
	public int tuneParam5;
	public int tuneParam4;
	public int tuneParam6;
	public int tuneParam8;
	public boolean tuneFlag;
	public int tuneParam2;
	public int tuneParam10;
	public int tuneParam1;
	public int tuneParam3;
	public int tuneParam9;

	public TuneParamsPayload() {
	}

	public void setTuneParam10(int value) {
		this.tuneParam10 = value;
	}

	public void setTuneParam8(int value) {
		this.tuneParam8 = value;
	}

	public void setTuneParam2(int value) {

		this.tuneParam2 = value;
	}


	public void setTuneParam4(int value) {
		this.tuneParam4 = value;
	}

	public void setTuneParam3(int value) {
		this.tuneParam3 = value;
	}

	public void setTuneParam5(int value) {
		this.tuneParam5 = value;
	}

	public void setTuneParam6(int value) {
		this.tuneParam6 = value;
	}

	public void setTuneFlag(boolean value) {
		this.tuneFlag = value;
	}

	public void setTuneParam1(int value) {
		this.tuneParam1 = value;
	}

	public void setTuneParam9(int value) {
		this.tuneParam9 = value;
	}

	public void setTuneParam7(int value) {
		this.tuneParam7 = value;
	}
}
