/*
 * An immutable event posted by HeartRateGattService after service discovery. The flag is true only
 * when getService found the heart-rate service UUID, and the connection object lets subscribers go
 * on to its characteristics.
 */
package com.fenravio.ebikeapp3.ble.events.service.discovered;

import android.bluetooth.BluetoothGatt;

/**
 * Services of the heart-rate sensor were discovered; tells whether the heart-rate service is
 * among them.
 */
public class HeartRateServiceDiscoveredEvent {
    private final BluetoothGatt mGatt;
    private final boolean mHasFindHeartRateService;

    public HeartRateServiceDiscoveredEvent(BluetoothGatt gatt, boolean hasFindHeartRateService) {
        this.mGatt = gatt;
        this.mHasFindHeartRateService = hasFindHeartRateService;
    }

    public BluetoothGatt getmGatt() {
        return mGatt;
    }

    public boolean hasFindHeartRateService() {
        return mHasFindHeartRateService;
    }
}
