/*
 * Copies the first protocol's dashboard payload into the shared fields, and keeps the odometer in
 * a field of its own because AbstractPacket has no field for it.
 */
package com.fenravio.ebikeapp3.module.packet.adapter;

import app.protocol.ForAppInfoPayload;

/**
 * The dashboard reply (0x02) of bikes on the first protocol, with the odometer.
 */
public class ForAppDashboardPacket extends AbstractPacket {
    private double odo;

    public void setPayload(ForAppInfoPayload payload) {
        speed = payload.getSpeed();
        energy = payload.getEnergy();
        level = payload.getLevel();
        smartMode = payload.isSmartMode();
        motorPower = payload.getMotorPower();
        lightLevel = payload.getLight();
        odo = payload.getOdo();
    }

    public double getODO() {
        return odo;
    }
}
