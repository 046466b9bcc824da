/*
 * Base event pairing a BluetoothGatt with the characteristic whose value changed. The e-bike and
 * heart-rate subclasses add no state and only change the toString label.
 */
package com.fenravio.ebikeapp3.ble.events.characteristic.changed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class CharacteristicChangedEvent {
    /**
     * Both references are stored as given, so the characteristic's value is the one it holds when
     * read, not when the event was built.
     */
    private final BluetoothGatt mGatt;
    private final BluetoothGattCharacteristic mCharacteristic;

    public CharacteristicChangedEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.mGatt = gatt;
        this.mCharacteristic = characteristic;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return mCharacteristic;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    @Override
    public String toString() {
        return "CharacteristicWriteEvent{" +
                "mGatt=" + mGatt +
                ", mCharacteristic=" + mCharacteristic +
                '}';
    }
}
