/*
 * Copies the info index and its paired extended value out of dashboard V2 packets and passes them
 * on; other packet types leave both fields untouched. Observers such as RemainRange read
 * getInfoIndex and getExtendData together to decide what the value means.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;
import com.fenravio.ebikeapp3.module.packet.adapter.ForAppDashboardV2Packet;

import app.protocol.DisplayType;

import java.util.Observable;
import java.util.Observer;

public class ExtendData extends Observable implements Observer {

    /**
     * Kept as the raw code and decoded to a DisplayType on each getInfoIndex call; it is code 1
     * until a packet arrives.
     */
    private int infoIndex = 1;
    private long extendData;

    public void addDataSource(Observable observable) {
        observable.addObserver(this);
    }

    public long getExtendData() {
        return extendData;
    }

    public DisplayType getInfoIndex() {
        return DisplayType.fromCode(infoIndex);
    }

    public void setExtendData(long extendData) {
        this.extendData = extendData;
        setChanged();
        notifyObservers();
    }

    public void setInfoIndex(int infoIndex) {
        this.infoIndex = infoIndex;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ReceivedPacket) {
            ReceivedPacket packet = (ReceivedPacket) observable;

            if(packet.getPacket() instanceof ForAppDashboardV2Packet){
                // The index is stored first because only setExtendData notifies, so observers see
                // the index that belongs to the new value.
                setInfoIndex(((ForAppDashboardV2Packet)packet.getPacket()).getInfoIndex());
                setExtendData(((ForAppDashboardV2Packet)packet.getPacket()).getExtendData());
            }
        }
    }
}
