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
import com.fenravio.ebikeapp3.ble.events.characteristic.changed.HeartRateMeasurementChangedEvent;
import com.fenravio.ebikeapp3.ble.events.connection.state.HRSensorGattConnectionStateChangedEvent;
import com.fenravio.ebikeapp3.ble.events.service.discovered.HeartRateServiceDiscoveredEvent;
import com.fenravio.ebikeapp3.ble.util.BleServiceUtil;

/**
 * Holds the GATT connection to the heart-rate sensor that BleEventAdapter names, and posts what it
 * reports on the BleEventBus.
 */
public class HeartRateGattService extends Service {
    private static final String TAG = "HeartRateGattService";
    private BluetoothGatt mGatt;

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange status = " + status + " newState = " + newState);
            BleEventBus.getInstance().post(new HRSensorGattConnectionStateChangedEvent(gatt, status, newState));
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            boolean hasFindHeartRateService = gatt.getService(BleServiceUtil.getHeartRateServiceUUID()) != null;
            BleEventBus.getInstance().post(new HeartRateServiceDiscoveredEvent(gatt, hasFindHeartRateService));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BleEventBus.getInstance().post(new HeartRateMeasurementChangedEvent(gatt, characteristic));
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
