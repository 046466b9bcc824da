/*
 * Static helpers for a heart-rate sensor: the UUID strings used to find its service and
 * measurement characteristic, and a parser for the measurement value.
 */
package com.fenravio.ebikeapp3.ble.sensor;

import android.bluetooth.BluetoothGattCharacteristic;

import com.fenravio.ebikeapp3.ble.util.BleServiceUtil;

/**
 * The standard Heart Rate service 0x180D and its Heart Rate Measurement characteristic 0x2A37.
 */
public class BleHeartRateSensorUtil {

    public static String getServiceUUIDString() {
        // Taken from BleServiceUtil, so it matches the service HeartRateGattService looks for.
        return BleServiceUtil.getHeartRateServiceUUID().toString();
    }

    public static String getDataUUIDString() {
        return "00002a37-0000-1000-8000-00805f9b34fb";
    }

    /**
     * Element 0 is the heart rate in bpm. Bit 0 of the flags byte tells whether it follows as a
     * UINT8 or a UINT16.
     */
    public static float[] parse(BluetoothGattCharacteristic characteristic) {
        int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        // With flags 0x00 and a second byte of 72, the heart rate is 72. With bit 0 set, bytes 1
        // and 2 are read as a little-endian UINT16.
        int format = (flags & 0x01) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
        // Only the heart rate is read, and any later fields in the value are left unread.
        return new float[]{characteristic.getIntValue(format, 1)};
    }
}
