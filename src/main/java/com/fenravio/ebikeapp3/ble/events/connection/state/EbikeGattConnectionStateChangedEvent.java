/*
 * Connection-state event for the e-bike's GATT link, carrying the gatt, status and new state held
 * by GattConnectionStateChangedEvent. It adds no fields, only its own type and toString label.
 */
package com.fenravio.ebikeapp3.ble.events.connection.state;

import android.bluetooth.BluetoothGatt;

public class EbikeGattConnectionStateChangedEvent extends GattConnectionStateChangedEvent {
    public EbikeGattConnectionStateChangedEvent(BluetoothGatt gatt, int status, int newState) {
        super(gatt, status, newState);
    }

    @Override
    public String toString() {
        return "EbikeGattConnectionStateChangedEvent{" +
                "mGatt=" + super.getmGatt() +
                ", mStatus=" + super.getmStatus() +
                ", mNewState=" + super.getmNewState() +
                '}';
    }
}
