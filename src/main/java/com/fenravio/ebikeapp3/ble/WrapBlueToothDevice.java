/*
 * Holds an Android BluetoothDevice together with a TYPE tag, EBIKE or HR_SENSOR, so code that
 * receives the wrapper can tell which kind of peripheral it has. Both fields can be replaced
 * through setters and neither is checked for null.
 */
package com.fenravio.ebikeapp3.ble;

import android.bluetooth.BluetoothDevice;

public class WrapBlueToothDevice {
    private BluetoothDevice bluetoothDevice;

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    private TYPE type;

    public enum TYPE {
        EBIKE,
        HR_SENSOR
    }

    public WrapBlueToothDevice(BluetoothDevice bluetoothDevice, TYPE type) {
        this.bluetoothDevice = bluetoothDevice;
        this.type = type;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }
}
