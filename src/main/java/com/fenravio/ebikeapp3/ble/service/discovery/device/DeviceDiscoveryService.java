/*
 * A started, unbound service that scans for BLE devices for as long as it exists. Scanning begins
 * in onCreate and ends in onDestroy. Each result is posted on the BleEventBus, where subscribers
 * such as DeviceScanActivity receive it.
 */
package com.fenravio.ebikeapp3.ble.service.discovery.device;

import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.IBinder;

import com.fenravio.ebikeapp3.ble.BleEventBus;

/**
 * Scans for BLE devices while it runs and posts each ScanResult on the BleEventBus.
 */
public class DeviceDiscoveryService extends Service {
    private BluetoothLeScanner mScanner;
    /**
     * The same callback object must go to startScan and stopScan, or the scan will not stop.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Each advertisement is posted, so one device can arrive many times.
            BleEventBus.getInstance().post(result);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Null while Bluetooth is off; then nothing is scanned.
        mScanner = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        if (mScanner != null) {
            mScanner.startScan(mScanCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mScanner != null) {
            // The check matches onCreate, where no scan starts without a scanner.
            mScanner.stopScan(mScanCallback);
        }
    }
}
