package com.fenravio.ebikeapp3.ble.service.gatt;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenravio.ebikeapp3.ble.BleEventAdapter;
import com.fenravio.ebikeapp3.ble.BleEventBus;
import com.fenravio.ebikeapp3.ble.events.ReadRemoteRssiEvent;
import com.fenravio.ebikeapp3.ble.events.characteristic.changed.EbikeCommReceivedDataChangedEvent;
import com.fenravio.ebikeapp3.ble.events.connection.state.EbikeGattConnectionStateChangedEvent;
import com.fenravio.ebikeapp3.ble.events.service.discovered.EbikeCommServiceDiscoveredEvent;
import com.fenravio.ebikeapp3.ble.module.EbikeBleModuleConfigManager;

/**
 * Holds the GATT connection to the e-bike that BleEventAdapter names, and posts what it reports on
 * the BleEventBus.
 */
public class EbikeGattService extends Service {
    private static final String TAG = "EbikeGattService";
    private BluetoothGatt mGatt;

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange status = " + status + " newState = " + newState);
            BleEventBus.getInstance().post(new EbikeGattConnectionStateChangedEvent(gatt, status, newState));
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            boolean hasFindCommService = gatt.getService(EbikeBleModuleConfigManager.getConfigInstance().getServiceUUID()) != null;
            BleEventBus.getInstance().post(new EbikeCommServiceDiscoveredEvent(gatt, hasFindCommService));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BleEventBus.getInstance().post(new EbikeCommReceivedDataChangedEvent(gatt, characteristic));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            BleEventBus.getInstance().post(new ReadRemoteRssiEvent(rssi));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mGatt = BleEventAdapter.getInstance().getWrapBlueToothDevice().getBluetoothDevice()
                .connectGatt(this, false, mGattCallback);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // closed when the disconnection is reported, so that it is reported
        mGatt.disconnect();
    }
}
