/*
 * Carries one accept flag, set through setKeyAccepted and read from the public field.
 */
package app.key;

import app.protocol.BasePayload;

/**
 * Reply to WRITE_KEY_RESPONSE (0x32): whether the bike accepted the key.
 */
public class WriteKeyResponsePayload extends BasePayload {

	public boolean keyAccepted;

	public void setKeyAccepted(boolean keyAccepted) {
		this.keyAccepted = keyAccepted;
	}
}
