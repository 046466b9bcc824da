/*
 * Opens the device scan screen and connects to the device picked there. launchToScanDevices starts
 * DeviceScanActivity for a result. The caller passes the returned Intent to connectToDevice, which
 * logs an analytics event and hands the device to BleEventAdapter according to its type.
 */
package com.fenravio.ebikeapp3.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.activity.DeviceScanActivity;
import com.fenravio.ebikeapp3.activity.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BleCommHelper {
    private static final String TAG = "BleCommHelper";
    public final static String EXTRA_TITLE = "extra_title";
    public static final String ACTION_LINK_TO_HR = "action_hr";
    public static final String ACTION_LINK_TO_EBIKE = "action_eb";
    public static enum DEVICE_TYPE{
        EBIKE, HEART_RATE_SENSOR
    }

    public static void launchToScanDevices(Activity context, int requestCode, String action) {
        Intent intent = new Intent(context, DeviceScanActivity.class);
        intent.setAction(action);
        // The e-bike request code gets the scan-result title; any other request code gets the
        // heart-rate sensor title.
        String title = context.getString(requestCode == MainActivity.REQUEST_EBIKE_BLE_BT_CONNECTION?R.string.scan_result:R.string.select_to_ur_hr_sensor);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivityForResult(intent, requestCode);
    }

    public static void connectToDevice(Context context, Intent data, DEVICE_TYPE deviceType) {
        // Expects the chosen BluetoothDevice under the "btdevice" extra of the result Intent.
        connectToDevice(context, (BluetoothDevice) data.getExtras().getParcelable("btdevice"), deviceType);
    }

    public static void connectToDevice(Context context, BluetoothDevice bluetoothDevice, DEVICE_TYPE deviceType) {
        //use firebaseAnalytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // The analytics event records the device type name and the device's Bluetooth address.
        Bundle data = new Bundle();
        data.putString("type", deviceType.name());
        data.putString("mac", bluetoothDevice.getAddress());

        firebaseAnalytics.logEvent("bt_connected", data);

        // Both enum values are handled, so each call starts exactly one GATT connection service.
        switch (deviceType) {
            case EBIKE:
                BleEventAdapter.getInstance().connectToEbike(context, bluetoothDevice);
                Log.d(TAG, "connectToEbike");
                break;
            case HEART_RATE_SENSOR:
                BleEventAdapter.getInstance().connectToHeartRateSensor(context, bluetoothDevice);
                Log.d(TAG, "connectToHeartRateSensor");
                break;
        }
    }

}
