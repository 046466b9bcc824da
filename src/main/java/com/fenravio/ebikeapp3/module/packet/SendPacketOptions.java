/*
 * Holds the assist level, light level and smart-mode flag; each setter stores its value and
 * returns this for chaining, clamping levels into their bounds instead of throwing. For example,
 * new SendPacketOptions().setAssistLevel(5).setLightLevel(-1) leaves assist at 3 and light at 0.
 * The update period and smart-mode speed and torque constants are not used by this class.
 */
package com.fenravio.ebikeapp3.module.packet;

public class SendPacketOptions {
	
	public static final int LIGHT_LEVEL_UPPER_BOUND = 2;
	public static final int LIGHT_LEVEL_LOWER_BOUND = 0;
	public static final int ASSIST_LEVEL_UPPER_BOUND = 3;
	public static final int ASSIST_LEVEL_LOWER_BOUND = 0;
	public static final int UPDATE_FREQUENCY_MS = 250;
	public static final int SPEED_UPPERBOUND_IN_SMARTMODE = 20;
	public static final int SPEED_LOWERBOUND_IN_SMARTMODE = 10;
	public static final int LOW_BOUND_OF_TORQUE_IN_SMART_MODE = 25;
	public static final int UPPER_BOUND_OF_TORQUE_IN_SMART_MODE = 45;

	/**
	 * Both levels start at their lower bound of 0, and smart mode starts off.
	 */
	private int mAssistLevel = 0;
	private int mLightLevel = 0;
	private boolean isSmartMode = false;
	
	public int getAssistLevel() {
		return mAssistLevel;
	}
	
	public int getLightLevel() {
		return mLightLevel;
	}
	
	public boolean isSmartMode() {
		return isSmartMode;
	}
	
	/**
	 * Worked cases: 2 is stored as is, 7 becomes 3, -1 becomes 0, and 15 (0xF) is stored unchanged
	 * even though it is above the upper bound.
	 */
	public SendPacketOptions setAssistLevel(int assistLevel) {
		if (assistLevel == 0xF) {// 0xF is passed through without clamping
			mAssistLevel = assistLevel;
		} 
		else if (assistLevel > ASSIST_LEVEL_UPPER_BOUND
				|| assistLevel < ASSIST_LEVEL_LOWER_BOUND) {
			if (assistLevel > ASSIST_LEVEL_UPPER_BOUND) {
				mAssistLevel = ASSIST_LEVEL_UPPER_BOUND;
				return this;
			}
			if (assistLevel < ASSIST_LEVEL_LOWER_BOUND) {
				mAssistLevel = ASSIST_LEVEL_LOWER_BOUND;
				return this;
			}
			return this;
		}
		else{
		mAssistLevel = assistLevel;
		}
		return this;
	}
	
	/**
	 * Light is clamped to 0..2 with no exception, so 5 becomes 2 and -3 becomes 0.
	 */
	public SendPacketOptions setLightLevel(int lightLevel) {
		if (lightLevel > LIGHT_LEVEL_UPPER_BOUND || lightLevel < LIGHT_LEVEL_LOWER_BOUND) {
			if (lightLevel > LIGHT_LEVEL_UPPER_BOUND) {
				mLightLevel = LIGHT_LEVEL_UPPER_BOUND;
				return this;
			}
			if (lightLevel < LIGHT_LEVEL_LOWER_BOUND) {
				mLightLevel = LIGHT_LEVEL_LOWER_BOUND;
				return this;
			}
			return this;
		}else{
		mLightLevel = lightLevel;}
		return this;
	}
	
	public SendPacketOptions setSmartMode(boolean smartMode) {
		isSmartMode = smartMode;
		return this;
	}
}
