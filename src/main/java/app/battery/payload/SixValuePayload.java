/*
 * Carries six ordinal-named int slots with assign-only setters and no parsing or toString, so the
 * code that fills it decides each slot's meaning.
 */
package app.battery.payload;

import app.protocol.BasePayload;

public class SixValuePayload extends BasePayload {

    /**
     * Public slots default to 0, so an unset slot looks the same as a zero value.
     */
    public int firstValue;
    public int secondValue;
    public int thirdValue;
    public int fourthValue;
    public int fifthValue;
    public int sixthValue;

    public void setSixthValue(int sixthValue) {
        this.sixthValue = sixthValue;
    }

    public void setFourthValue(int fourthValue) {
        this.fourthValue = fourthValue;
    }

    public void setThirdValue(int thirdValue) {
        this.thirdValue = thirdValue;
    }

    public void setSecondValue(int secondValue) {
        this.secondValue = secondValue;
    }

    public void setFirstValue(int firstValue) {
        this.firstValue = firstValue;
    }

    public void setFifthValue(int fifthValue) {
        this.fifthValue = fifthValue;
    }
}
