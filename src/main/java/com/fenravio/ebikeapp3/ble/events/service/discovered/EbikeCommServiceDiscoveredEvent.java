/*
 * An immutable event posted by EbikeGattService after service discovery. The flag is true only
 * when getService found the module's service UUID, and the connection object lets subscribers go
 * on to its characteristics.
 */
package com.fenravio.ebikeapp3.ble.events.service.discovered;

import android.bluetooth.BluetoothGatt;

/**
 * Services of the e-bike were discovered; tells whether the module's communication service is
 * among them.
 */
public class EbikeCommServiceDiscoveredEvent {
    private final BluetoothGatt mGatt;
    private final boolean mHasFindCommService;

    public EbikeCommServiceDiscoveredEvent(BluetoothGatt gatt, boolean hasFindCommService) {
        this.mGatt = gatt;
        this.mHasFindCommService = hasFindCommService;
    }

    public BluetoothGatt getmGatt() {
        return mGatt;
    }

    public boolean hasFindCommService() {
        return mHasFindCommService;
    }
}
