/*
 * Lets the user pick a nearby BLE device. While the screen is visible it subscribes to the event
 * bus and asks BleEventAdapter to scan. Each ScanResult posted on the bus adds a new device row,
 * and tapping a row returns that device as the activity result.
 */
package com.fenravio.ebikeapp3.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.ble.BleCommHelper;
import com.fenravio.ebikeapp3.ble.BleEventAdapter;
import com.fenravio.ebikeapp3.ble.BleEventBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Lists the BLE devices found while it shows and returns the chosen one as "btdevice".
 */
public class DeviceScanActivity extends ListActivity implements AdapterView.OnItemClickListener {

    /**
     * Parallel to the adapter rows and in the same order, so a list position indexes both.
     */
    private ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);
        // The title comes from the starting intent, under BleCommHelper.EXTRA_TITLE.
        setTitle(getIntent().getStringExtra(BleCommHelper.EXTRA_TITLE));

        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        setListAdapter(mAdapter);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before scanning starts means the first results already find this subscriber.
        BleEventBus.getInstance().register(this);
        BleEventAdapter.getInstance().startScanning(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scanning stops and the subscription ends whenever the screen leaves the foreground, and
        // onResume restarts both.
        BleEventAdapter.getInstance().stopScanning(this);
        BleEventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onScanResult(ScanResult result) {
        // A device advertises again and again; it is listed once.
        BluetoothDevice device = result.getDevice();
        // BluetoothDevice equality compares hardware addresses, so repeated advertisements from
        // one device match.
        if (!mDevices.contains(device)) {
            mDevices.add(device);
            mAdapter.add(device.getName() + "\n" + device.getAddress());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent returnIntent = new Intent();
        // BluetoothDevice is Parcelable, so the device object itself travels in the result intent.
        returnIntent.putExtra("btdevice", mDevices.get(position));
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
