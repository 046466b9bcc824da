/*
 * Plain holder for a dashboard reading: speed, odometer, energy, light, level, motor power and
 * smart-mode state, each set and read through accessors. The constructor sets no command code, so
 * command stays 0 unless a caller sets it.
 */
package app.protocol;

public class ForAppInfoPayload extends BasePayload {

	/**
	 * Speed and odometer are doubles, so they can hold fractional values; the other readings are
	 * whole numbers.
	 */
	public double speed;
	public double odo;
	public int energy;
	public int light;
	public int level;
	public int motorPower;
	public boolean smartMode;

	public ForAppInfoPayload() {
	}

	public int getEnergy() {
		return this.energy;
	}

	public int getLevel() {
		return this.level;
	}

	public int getLight() {
		return this.light;
	}

	public int getMotorPower() {
		return this.motorPower;
	}

	public double getOdo() {
		return this.odo;
	}

	public double getSpeed() {
		return this.speed;
	}

	public boolean isSmartMode() {
		return this.smartMode;
	}

	public void setEnergy(int energy) {
		this.energy = energy;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLight(int light) {
		this.light = light;
	}

	public void setMotorPower(int motorPower) {
		this.motorPower = motorPower;
	}

	public void setOdo(double odo) {
		this.odo = odo;
	}

	public void setSmartMode(boolean smartMode) {
		this.smartMode = smartMode;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	@Override
	public String toString() {
		// Joins every field of this class into one line of text, leaving out the inherited command
		// and length.
		return "return ForAppInfoPayload: speed = " + this.speed + " energy = " + this.energy + " light = " + this.light + " level = " + this.level + " motorPower = " + this.motorPower + " odo = " + this.odo + " isSmartMode = " + this.smartMode;
	}
}
