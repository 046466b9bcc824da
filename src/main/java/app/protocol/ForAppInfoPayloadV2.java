/*
 * Holder for the second dashboard reading layout: live ride values, an info slot made of infoIndex
 * and its infoData, and error, warning and protection codes. Unlike ForAppInfoPayload it has no
 * odometer field. Its constructor sets no command code, so command stays 0 unless a caller sets
 * it.
 */
package app.protocol;

public class ForAppInfoPayloadV2 extends BasePayload {

	public double speed;
	public int energy;
	public int light;
	public int level;
	public int motorPower;
	public boolean smartMode;
	/**
	 * A long, so it can hold a value wider than an int.
	 */
	public long infoData;
	/**
	 * Identifies which entry infoData carries.
	 */
	public int infoIndex;
	public int errorCode;
	public int warningByte;
	/**
	 * Kept apart from errorCode and warningByte, so each condition is read from its own field.
	 */
	public int errorProtection;

	public ForAppInfoPayloadV2() {
	}

	public int getEnergy() {
		return this.energy;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public int getErrorProtection() {
		return this.errorProtection;
	}

	public long getInfoData() {
		return this.infoData;
	}

	public int getInfoIndex() {
		return this.infoIndex;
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

	public double getSpeed() {
		return this.speed;
	}

	public int getWarningByte() {
		return this.warningByte;
	}

	public boolean isSmartMode() {
		return this.smartMode;
	}

	public void setEnergy(int energy) {
		this.energy = energy;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorProtection(int errorProtection) {
		this.errorProtection = errorProtection;
	}

	public void setInfoData(long infoData) {
		this.infoData = infoData;
	}

	public void setInfoIndex(int infoIndex) {
		this.infoIndex = infoIndex;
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

	public void setSmartMode(boolean smartMode) {

		this.smartMode = smartMode;
	}

	public void setSpeed(double speed) {

		this.speed = speed;
	}

	public void setWarningByte(int warningByte) {
		this.warningByte = warningByte;
	}

	@Override
	public String toString() {
		// Prints every field of this class, leaving out the inherited command and length.
		return "return ForAppInfoPayloadv2: speed = " + this.speed + " energy = " + this.energy + " light = " + this.light + " level = " + this.level + " motorPower = " + this.motorPower + " infoData = " + this.infoData + " isSmartMode = " + this.smartMode + " infoIndex = " + this.infoIndex + " errorCode = " + this.errorCode + " warningByte = " + this.warningByte + " errorProtection = " + this.errorProtection;
	}
}
