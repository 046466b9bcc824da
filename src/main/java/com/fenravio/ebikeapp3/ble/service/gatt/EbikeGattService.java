/*
 * Connects to the bike through GattService and turns its callbacks into bike-specific bus events:
 * connection changes, discovered services, characteristic changes and RSSI readings.
 */
package com.fenravio.ebikeapp3.ble.service.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.fenravio.ebikeapp3.ble.BleEventBus;
import com.fenravio.ebikeapp3.ble.events.ReadRemoteRssiEvent;
import com.fenravio.ebikeapp3.ble.events.characteristic.changed.EbikeCommReceivedDataChangedEvent;
import com.fenravio.ebikeapp3.ble.events.connection.state.EbikeGattConnectionStateChangedEvent;
import com.fenravio.ebikeapp3.ble.events.connection.state.GattConnectionStateChangedEvent;
import com.fenravio.ebikeapp3.ble.events.service.discovered.EbikeCommServiceDiscoveredEvent;
import com.fenravio.ebikeapp3.ble.module.EbikeBleModuleConfigManager;

/**
 * Holds the GATT connection to the e-bike that BleEventAdapter names, and posts what it reports on
 * the BleEventBus.
 */
public class EbikeGattService extends GattService {

    private final GattCallback mGattCallback = new GattCallback() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The flag depends only on whether getService finds the module's service UUID in the
            // discovered list.
            boolean hasFindCommService = gatt.getService(EbikeBleModuleConfigManager.getConfigInstance().getServiceUUID()) != null;
            BleEventBus.getInstance().post(new EbikeCommServiceDiscoveredEvent(gatt, hasFindCommService));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The characteristic object is posted as it is, and subscribers read its value from
            // it.
            BleEventBus.getInstance().post(new EbikeCommReceivedDataChangedEvent(gatt, characteristic));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Only the RSSI value travels in the event.
            BleEventBus.getInstance().post(new ReadRemoteRssiEvent(rssi));
        }
    };

    @Override
    protected GattConnectionStateChangedEvent connectionStateChangedEvent(BluetoothGatt gatt, int status, int newState) {
        // The subclass event type lets subscribers tell bike connections apart from heart-rate
        // sensor ones.
        return new EbikeGattConnectionStateChangedEvent(gatt, status, newState);
    }

    @Override
    protected GattCallback gattCallback() {
        // The same callback instance is returned each time, so it is the one connectGatt reports
        // to.
        return mGattCallback;
    }
}
