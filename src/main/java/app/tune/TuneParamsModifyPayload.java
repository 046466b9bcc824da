/*
 * Carries one result flag, set through setModifyResult and read from the public field.
 */
package app.tune;

import app.protocol.BasePayload;

/**
 * Reply to TUNE_PARAMS_MODIFY (0x43): whether the bike took the new parameters.
 */
public class TuneParamsModifyPayload extends BasePayload {

	public boolean modifyResult;

	public void setModifyResult(boolean modifyResult) {
		this.modifyResult = modifyResult;
	}
}
