/*
 * Holds a text value alongside the inherited command and length fields.
 */
package app.protocol;

public class StringPayload extends BasePayload {
	public String text;

	public StringPayload() {
	}

	public void setText(String val){
		text = val;
	}
}
