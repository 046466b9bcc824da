/*
 * Holds the ride data decoded by PacketParser's TRAINING_MODE branch, exposed both as public
 * fields and through getters and setters.
 */
package app.protocol;

public class RideDataPayload extends BasePayload {

    /**
     * The parser stores speed already divided by ten, so a raw 300 arrives as 30.0.
     */
    public double speed;
    public int level;
    public int rpm;
    public boolean assistOn;
    public int gear;
    public int temperature;
    /**
     * Stored as a double, but the parser sets a whole number because it rounds the tenths value
     * first.
     */
    public double distance;
    /**
     * The parser masks battery and pedal power to 0..255, whereas temperature may be negative.
     */
    public int battery;

    public int pedalPower;

    public int getPedalPower() {
        return pedalPower;
    }

    public void setPedalPower(int pedalPower) {
        this.pedalPower = pedalPower;
    }

    public int getLevel() {
        return level;
    }

    public int getGear() {
        return gear;
    }

    public int getRpm() {
        return rpm;
    }

    public int getTemperature() {
        return temperature;
    }

    public double getDistance() {
        return distance;
    }

    public double getSpeed() {
        return speed;
    }

    public int getBattery() {
        return battery;
    }

    public boolean isAssistOn() {
        return assistOn;
    }

    public  void setLevel(int level) {
        this.level = level;
    }

    public void setGear(int gear) {
        this.gear = gear;
    }

    public void setRpm(int rpm) {
        this.rpm = rpm;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setAssistOn(boolean assistOn) {
        this.assistOn = assistOn;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }
}
