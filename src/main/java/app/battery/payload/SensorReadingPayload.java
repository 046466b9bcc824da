/*
 * Holds one sensor reading as three int and four double values, each assigned unchanged by its own
 * setter; this class does no parsing or conversion and has no toString of its own.
 */
package app.battery.payload;

import app.protocol.BasePayload;

public class SensorReadingPayload extends BasePayload {


    /**
     * Unset ints read 0 and unset doubles 0.0, so a value that was never set looks the same as a
     * real zero reading.
     */
    public int firstIntValue;
    public int secondIntValue;
    public int thirdIntValue;
    public double firstDoubleValue;
    public double secondDoubleValue;
    public double thirdDoubleValue;
    public double fourthDoubleValue;

    public SensorReadingPayload() {

    }

    public void setSecondIntValue(int secondIntValue) {
        this.secondIntValue = secondIntValue;
    }

    public void setSecondDoubleValue(double secondDoubleValue) {
        this.secondDoubleValue = secondDoubleValue;
    }

    public void setThirdIntValue(int thirdIntValue) {
        this.thirdIntValue = thirdIntValue;
    }

    public void setFourthDoubleValue(double fourthDoubleValue) {
        this.fourthDoubleValue = fourthDoubleValue;
    }

    public void setFirstIntValue(int firstIntValue) {
        this.firstIntValue = firstIntValue;
    }

    public void setFirstDoubleValue(double firstDoubleValue) {
        this.firstDoubleValue = firstDoubleValue;
    }

    public void setThirdDoubleValue(double thirdDoubleValue) {
        this.thirdDoubleValue = thirdDoubleValue;
    }
}
