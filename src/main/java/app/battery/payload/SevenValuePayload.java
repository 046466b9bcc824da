/*
 * Carries seven ordinal-named int slots with assign-only setters and no parsing or toString of its
 * own, so the code that fills it decides what each slot holds.
 */
package app.battery.payload;

import app.protocol.BasePayload;

public class SevenValuePayload extends BasePayload {

    /**
     * Slots are public and default to 0, so an unset slot cannot be told apart from a zero value.
     */
    public int firstValue;
    public int secondValue;
    public int thirdValue;
    public int fourthValue;
    public int fifthValue;
    public int sixthValue;
    public int seventhValue;

    public void setFourthValue(int fourthValue) {
        this.fourthValue = fourthValue;
    }

    public void setThirdValue(int thirdValue) {
        this.thirdValue = thirdValue;
    }

    public void setSeventhValue(int seventhValue) {
        this.seventhValue = seventhValue;
    }

    public void setFirstValue(int firstValue) {
        this.firstValue = firstValue;
    }

    public void setSixthValue(int sixthValue) {
        this.sixthValue = sixthValue;
    }

    public void setFifthValue(int fifthValue) {
        this.fifthValue = fifthValue;
    }

    public void setSecondValue(int secondValue) {
        this.secondValue = secondValue;
    }


}
