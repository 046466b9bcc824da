/*
 * Copies speed, battery, level and rpm from a ride data payload into the shared packet fields, and
 * marks the packet as being in fitness mode.
 */
package com.fenravio.ebikeapp3.module.packet.adapter;

import app.protocol.RideDataPayload;

/**
 * The training mode reply (0x07): the bike sends it only while it rides in fitness mode.
 */
public class FenravioBleTrainingModeAdapter extends AbstractPacket {

    public void setPayload(RideDataPayload payload) {
        speed = payload.getSpeed();
        energy = payload.getBattery();
        level = payload.getLevel();
        cadence = payload.getRpm();
        fitnessMode = true;
    }
}
