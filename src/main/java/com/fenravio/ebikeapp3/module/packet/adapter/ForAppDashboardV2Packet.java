/*
 * Copies the V2 dashboard payload, including its warning and error fields, into the shared packet
 * fields. The payload's extra slot holds one value, and what it means depends on infoIndex. That
 * value is kept raw in extendData, and it is also copied into cadence when the index is RPM.
 */
package com.fenravio.ebikeapp3.module.packet.adapter;

import app.protocol.DisplayType;
import app.protocol.ForAppInfoPayloadV2;

/**
 * The mode reply (0x08): the dashboard plus one extended datum, named by its info index, and the
 * error fields.
 */
public class ForAppDashboardV2Packet extends AbstractPacket {
    private int infoIndex;
    private long extendData;

    public void setPayload(ForAppInfoPayloadV2 payload) {
        speed = payload.getSpeed();
        energy = payload.getEnergy();
        level = payload.getLevel();
        smartMode = payload.isSmartMode();
        motorPower = payload.getMotorPower();
        lightLevel = payload.getLight();
        warningByte = payload.getWarningByte();
        errorCode = payload.getErrorCode();
        errorProtection = payload.getErrorProtection();
        infoIndex = payload.getInfoIndex();
        extendData = payload.getInfoData();
        if (DisplayType.fromCode(infoIndex) == DisplayType.RPM) {
            // The long is cut down to an int. When the index is not RPM, cadence keeps its earlier
            // value, which is 0 on a new packet.
            cadence = (int) extendData;
        }
    }

    public int getInfoIndex() {
        return infoIndex;
    }

    public long getExtendData() {
        return extendData;
    }

    // Meaningful when the info index is HUMAN_INPUT_POWER.
    public double getHumanPower() {
        return extendData;
    }
}
