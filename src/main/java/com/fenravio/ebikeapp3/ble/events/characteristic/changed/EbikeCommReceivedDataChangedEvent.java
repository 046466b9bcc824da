/*
 * Marks a characteristic change as e-bike communication data. It adds no state, so listeners tell
 * it apart from the heart-rate event only by its type.
 */
package com.fenravio.ebikeapp3.ble.events.characteristic.changed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class EbikeCommReceivedDataChangedEvent extends CharacteristicChangedEvent {
    public EbikeCommReceivedDataChangedEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super(gatt, characteristic);
    }

    @Override
    public String toString() {
        // A null characteristic makes this throw NullPointerException, because toString is called
        // on it directly.
        return "EbikeCommReceivedDataChangedEvent{" +
                "mGatt=" + super.getGatt() +
                ", mCharacteristic=" + super.getCharacteristic().toString() +
                '}';
    }
}
