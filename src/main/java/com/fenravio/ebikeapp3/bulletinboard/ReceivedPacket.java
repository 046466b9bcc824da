/*
 * Observable slot for the most recently received packet. Each setPacket replaces it and notifies
 * observers; the bulletin board wires most of its status holders to this slot.
 */
package com.fenravio.ebikeapp3.bulletinboard;

import com.fenravio.ebikeapp3.module.packet.adapter.AbstractPacket;

import java.util.Observable;

public class ReceivedPacket extends Observable {
    
    private static final String TAG = "PacketInfo";
    
    private AbstractPacket packet;
    
    public AbstractPacket getPacket() {
        return packet;
    }
    
    public void setPacket(AbstractPacket packet) {
        this.packet = packet;
        setChanged();
        notifyObservers();
    }

}
