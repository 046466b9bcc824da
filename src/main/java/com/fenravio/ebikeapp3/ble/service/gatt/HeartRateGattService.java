/*
 * Connects to the heart-rate sensor through GattService and turns its callbacks into
 * sensor-specific bus events: connection changes, discovered services and measurement changes.
 */
package com.fenravio.ebikeapp3.ble.service.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.fenravio.ebikeapp3.ble.BleEventBus;
import com.fenravio.ebikeapp3.ble.events.characteristic.changed.HeartRateMeasurementChangedEvent;
import com.fenravio.ebikeapp3.ble.events.connection.state.GattConnectionStateChangedEvent;
import com.fenravio.ebikeapp3.ble.events.connection.state.HRSensorGattConnectionStateChangedEvent;
import com.fenravio.ebikeapp3.ble.events.service.discovered.HeartRateServiceDiscoveredEvent;
import com.fenravio.ebikeapp3.ble.util.BleServiceUtil;

/**
 * Holds the GATT connection to the heart-rate sensor that BleEventAdapter names, and posts what it
 * reports on the BleEventBus.
 */
public class HeartRateGattService extends GattService {

    private final GattCallback mGattCallback = new GattCallback() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The flag depends only on whether getService finds the heart-rate service UUID, the
            // same UUID BleHeartRateSensorUtil gives.
            boolean hasFindHeartRateService = gatt.getService(BleServiceUtil.getHeartRateServiceUUID()) != null;
            BleEventBus.getInstance().post(new HeartRateServiceDiscoveredEvent(gatt, hasFindHeartRateService));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Subscribers read the measurement from the posted characteristic, for example with
            // BleHeartRateSensorUtil.parse.
            BleEventBus.getInstance().post(new HeartRateMeasurementChangedEvent(gatt, characteristic));
        }
    };

    @Override
    protected GattConnectionStateChangedEvent connectionStateChangedEvent(BluetoothGatt gatt, int status, int newState) {
        // The subclass event type lets subscribers tell sensor connections apart from bike ones.
        return new HRSensorGattConnectionStateChangedEvent(gatt, status, newState);
    }

    @Override
    protected GattCallback gattCallback() {
        // The same callback instance is returned each time, so it is the one connectGatt reports
        // to.
        return mGattCallback;
    }
}
