/*
 * Marks a characteristic change as a heart-rate measurement. It adds no state, so listeners tell
 * it apart from the e-bike event only by its type.
 */
package com.fenravio.ebikeapp3.ble.events.characteristic.changed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class HeartRateMeasurementChangedEvent extends CharacteristicChangedEvent {
    public HeartRateMeasurementChangedEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super(gatt, characteristic);
    }

    @Override
    public String toString() {
        // A null characteristic makes this throw NullPointerException, because toString is called
        // on it directly.
        return "HeartRateMeasurementChangedEvent{" +
                "mGatt=" + super.getGatt() +
                ", mCharacteristic=" + super.getCharacteristic().toString() +
                '}';
    }
}
