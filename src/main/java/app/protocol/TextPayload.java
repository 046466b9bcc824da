/*
 * Holds a decoded string, which toString returns as is, or null if it was never set.
 */
package app.protocol;

public class TextPayload extends BasePayload {

    public String text;

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
