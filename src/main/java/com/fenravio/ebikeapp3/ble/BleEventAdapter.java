/*
 * Starts and stops the Android services behind scanning and the two GATT connections, using plain
 * Intents. A connect call first stores the chosen device, wrapped with its type, in the eagerly
 * created singleton. It then starts the matching service; getWrapBlueToothDevice returns that
 * stored device.
 */
package com.fenravio.ebikeapp3.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenravio.ebikeapp3.ble.service.discovery.device.DeviceDiscoveryService;
import com.fenravio.ebikeapp3.ble.service.gatt.EbikeGattService;
import com.fenravio.ebikeapp3.ble.service.gatt.HeartRateGattService;

public class BleEventAdapter {
    private static final String TAG = "BleEventAdapter";
    private static BleEventAdapter ourInstance = new BleEventAdapter();

    /**
     * Holds only the device from the most recent connect call, so connecting a heart-rate sensor
     * replaces a stored e-bike device and vice versa.
     */
    private WrapBlueToothDevice wrapBlueToothDevice;

    public static BleEventAdapter getInstance(){
        return ourInstance;
    }

    private void setWrapBlueToothDevice(WrapBlueToothDevice wrapBlueToothDevice) {
        this.wrapBlueToothDevice = wrapBlueToothDevice;
    }

    /* service operation */
    public void startScanning(Context context){
        Log.d(TAG,"startScanning");
        context.startService(new Intent(context, DeviceDiscoveryService.class));
    }
    public void stopScanning(Context context){
        context.stopService(new Intent(context, DeviceDiscoveryService.class));
    }
    public void closeEbikeConnection(Context context){
        context.stopService(new Intent(context, EbikeGattService.class));
    }
    public void closeHeartRateConnection(Context context){
        context.stopService(new Intent(context, HeartRateGattService.class));
    }
    /**
     * Stops both GATT services but leaves device scanning as it is.
     */
    public void closeAllConnection(Context context){
        context.stopService(new Intent(context, EbikeGattService.class));
        context.stopService(new Intent(context, HeartRateGattService.class));
    }


    /* Ebike connect */
    public void connectToEbike(Context context, BluetoothDevice bluetoothDevice) {
        // The device is stored before the service is started, so it is already in place once the
        // service runs.
        setWrapBlueToothDevice(new WrapBlueToothDevice(bluetoothDevice, WrapBlueToothDevice.TYPE.EBIKE));
        context.startService(new Intent(context, EbikeGattService.class));
    }



    /* HeartRateSensor connect */
    public void connectToHeartRateSensor(Context context, BluetoothDevice bluetoothDevice) {
        setWrapBlueToothDevice(new WrapBlueToothDevice(bluetoothDevice, WrapBlueToothDevice.TYPE.HR_SENSOR));
        context.startService(new Intent(context, HeartRateGattService.class));
    }


    public WrapBlueToothDevice getWrapBlueToothDevice() {
        return wrapBlueToothDevice;
    }
}
