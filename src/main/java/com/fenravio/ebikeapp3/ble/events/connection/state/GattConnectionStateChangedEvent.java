/*
 * An immutable record of one connection callback. status is the GATT status code, and newState is
 * the BluetoothProfile state that GattService compares with STATE_CONNECTED and
 * STATE_DISCONNECTED. The same BluetoothGatt is passed on so that subscribers can act on that
 * connection.
 */
package com.fenravio.ebikeapp3.ble.events.connection.state;

import android.bluetooth.BluetoothGatt;

/**
 * A GATT connection state change as BluetoothGattCallback reports it; the subclasses tell the
 * e-bike and the heart-rate sensor apart.
 */
public class GattConnectionStateChangedEvent {
    private final BluetoothGatt mGatt;
    private final int mStatus;
    private final int mNewState;

    public GattConnectionStateChangedEvent(BluetoothGatt gatt, int status, int newState) {
        this.mGatt = gatt;
        this.mStatus = status;
        this.mNewState = newState;
    }

    public BluetoothGatt getmGatt() {
        return mGatt;
    }

    public int getmStatus() {
        return mStatus;
    }

    public int getmNewState() {
        return mNewState;
    }
}
