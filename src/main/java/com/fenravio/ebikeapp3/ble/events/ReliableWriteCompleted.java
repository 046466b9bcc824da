/*
 * Immutable event recording which BluetoothGatt finished a reliable write and the status it
 * reported. Both values are fixed at construction and read through getmGatt and getmStatus.
 */
package com.fenravio.ebikeapp3.ble.events;

import android.bluetooth.BluetoothGatt;

public class ReliableWriteCompleted {
    private final BluetoothGatt mGatt;
    private final int mStatus;

    public ReliableWriteCompleted(final BluetoothGatt gatt, final int status) {
        this.mGatt = gatt;
        this.mStatus = status;
    }

    public BluetoothGatt getmGatt() {
        return mGatt;
    }

    public int getmStatus() {
        return mStatus;
    }
}
