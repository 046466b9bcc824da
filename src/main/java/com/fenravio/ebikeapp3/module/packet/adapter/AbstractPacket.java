/*
 * Holds the ride values of one decoded packet behind read-only getters. Each subclass copies
 * values from its protocol payload into these protected fields in its own setPayload, so callers
 * read every kind of packet in the same way.
 */
package com.fenravio.ebikeapp3.module.packet.adapter;

/**
 * One packet from the bike, as the statuses read it. Each subclass fills the values its payload
 * carries; the others stay 0 or false.
 */
public abstract class AbstractPacket {
    protected double speed;
    protected int energy;
    protected int level;
    protected boolean smartMode;
    protected int motorPower;
    protected int torque;
    /**
     * The training mode packet fills this from rpm; the V2 packet fills it only when its info
     * index names RPM.
     */
    protected int cadence;
    protected int lightLevel;
    protected int warningByte;
    protected int errorCode;
    protected int errorProtection;
    /**
     * FenravioBleTrainingModeAdapter sets this to true on every payload, and nothing here sets it
     * back.
     */
    protected boolean fitnessMode;

    public double getSpeed() {
        return speed;
    }

    public int getEnergy() {
        return energy;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSmartMode() {
        return smartMode;
    }

    public int getMotorPower() {
        return motorPower;
    }

    public int getTorque() {
        return torque;
    }

    public int getCadence() {
        return cadence;
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public int getWarningByte() {
        return warningByte;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorProtection() {
        return errorProtection;
    }

    public boolean isFitnessMode() {
        return fitnessMode;
    }
}
