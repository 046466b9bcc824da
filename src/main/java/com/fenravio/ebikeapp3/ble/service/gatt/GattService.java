/*
 * The shared base of the GATT services. onStartCommand connects to the device held by
 * BleEventAdapter, using the subclass's callback. The base callback posts every connection change
 * as the subclass's event, starts service discovery on connect and closes the connection on
 * disconnect. onDestroy only asks to disconnect, and the close follows in the callback.
 */
package com.fenravio.ebikeapp3.ble.service.gatt;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenravio.ebikeapp3.ble.BleEventAdapter;
import com.fenravio.ebikeapp3.ble.BleEventBus;
import com.fenravio.ebikeapp3.ble.events.connection.state.GattConnectionStateChangedEvent;

/**
 * Holds the GATT connection to the device that BleEventAdapter names, and posts what it reports on
 * the BleEventBus, as the events of its subclass's device.
 */
public abstract class GattService extends Service {
    /**
     * Set by onStartCommand and needed by onDestroy to disconnect.
     */
    private BluetoothGatt mGatt;

    /** The device's connection state change, as the event of this device. */
    protected abstract GattConnectionStateChangedEvent connectionStateChangedEvent(BluetoothGatt gatt, int status, int newState);

    /** The callback the connection reports to; the subclass adds what its device reports. */
    protected abstract GattCallback gattCallback();

    protected class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(GattService.this.getClass().getSimpleName(), "onConnectionStateChange status = " + status + " newState = " + newState);
            // The state change is posted before discovery starts or the connection closes, so
            // subscribers see it first.
            BleEventBus.getInstance().post(connectionStateChangedEvent(gatt, status, newState));
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery results arrive at the subclass's onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closing here releases the connection once the disconnect has been reported.
                gatt.close();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // autoConnect false makes a direct connection attempt. Each start command opens a new
        // connection and replaces mGatt.
        mGatt = BleEventAdapter.getInstance().getWrapBlueToothDevice().getBluetoothDevice()
                .connectGatt(this, false, gattCallback());
        // If the system kills the service, it is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // closed when the disconnection is reported, so that it is reported
        mGatt.disconnect();
    }
}
