/*
 * An immutable carrier of one RSSI reading, posted on the event bus by EbikeGattService.
 */
package com.fenravio.ebikeapp3.ble.events;

/**
 * The e-bike's signal strength in dBm, as read from its GATT connection.
 */
public class ReadRemoteRssiEvent {
    private final int mRssi;

    public ReadRemoteRssiEvent(int rssi) {
        this.mRssi = rssi;
    }

    public int getmRssi() {
        return mRssi;
    }
}
