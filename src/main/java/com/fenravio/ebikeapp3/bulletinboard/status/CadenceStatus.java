/*
 * Holds the latest pedal cadence taken from received packets and passes it on to its own
 * observers. A dashboard V2 packet sets the cadence only when its info index decodes to the RPM
 * display type. Any other packet type always sets it.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;
import com.fenravio.ebikeapp3.module.packet.adapter.AbstractPacket;
import com.fenravio.ebikeapp3.module.packet.adapter.ForAppDashboardV2Packet;

import app.protocol.DisplayType;

import java.util.Observable;
import java.util.Observer;

public class CadenceStatus extends Observable implements Observer {
    private int cadence;


    public void addDataSource(Observable observable) {
        observable.addObserver(this);
    }

    public int getCadence() {
        return cadence;
    }

    public void setCadence(int cadence) {
        this.cadence = cadence;
        // Observers are notified on every call, even when the value has not changed.
        setChanged();
        notifyObservers();
    }

    @Override
    public void update(Observable observable, Object data) {
        // The observable is cast without a type check, so only ReceivedPacket sources may be
        // registered; any other source throws ClassCastException here.
        AbstractPacket packet = ((ReceivedPacket)observable).getPacket();
        if (packet instanceof ForAppDashboardV2Packet) {
            DisplayType type = DisplayType.fromCode(((ForAppDashboardV2Packet) packet).getInfoIndex());
            if(type == DisplayType.RPM)
                setCadence(packet.getCadence());
        }
        else
            setCadence(packet.getCadence());
    }
}
