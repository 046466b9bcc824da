/*
 * Drives the heart-rate linking flow on Robolectric. Two devices advertise, the main screen asks
 * for a scan, and the scan screen is built from the exact intent it was launched with. The scan
 * screen starts the discovery service, and creating that service fills the list. Clicking the
 * sensor's row must finish the screen with RESULT_OK and the picked BluetoothDevice under
 * "btdevice". The adapter is enabled first, because nothing scans on a disabled one.
 */
package com.fenravio.ebikeapp3.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListAdapter;

import com.fenravio.ebikeapp3.ble.BleCommHelper;
import com.fenravio.ebikeapp3.ble.service.discovery.device.DeviceDiscoveryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import devices.EbikeStandIn;
import devices.HeartRateSensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {

    @Test
    public void theScanListsTheAdvertisingDevicesAndReturnsThePickedOne() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Both devices advertise before the scan begins, so discovery can report them as soon as
        // the service is created.
        new EbikeStandIn("00:11:22:33:44:55", "e-bike").advertise();
        HeartRateSensorStandIn sensor = new HeartRateSensorStandIn("66:77:88:99:AA:BB", "HR belt");
        sensor.advertise();

        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        BleCommHelper.launchToScanDevices(main, 4, BleCommHelper.ACTION_LINK_TO_HR);
        // The scan screen is never started for real; its request is read back from the main
        // activity's shadow, so the title and extras come from what launchToScanDevices put in it.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<DeviceScanActivity> controller = Robolectric.buildActivity(DeviceScanActivity.class, scan).setup();
        DeviceScanActivity activity = controller.get();
        // The heart-rate wording shows that the request's action reached the scan screen.
        assertEquals("Choose your heart-rate sensor", activity.getTitle().toString());

        Intent discovery = shadowOf(activity).getNextStartedService();
        assertEquals(DeviceDiscoveryService.class.getName(), discovery.getComponent().getClassName());
        // Creating the service is what runs discovery here, and the list count below depends on
        // it.
        Robolectric.buildService(DeviceDiscoveryService.class, discovery).create();

        ListAdapter list = activity.getListAdapter();
        assertEquals(2, list.getCount());
        // The two rows may arrive in either order, so the sensor's index is found by its address,
        // not assumed.
        int picked = list.getItem(0).toString().contains("66:77:88:99:AA:BB") ? 0 : 1;
        // A row reads as the name, a newline, then the address.
        assertEquals("HR belt\n66:77:88:99:AA:BB", list.getItem(picked));
        shadowOf(activity.getListView()).performItemClick(picked);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(sensor.device, shadowOf(activity).getResultIntent().getParcelableExtra("btdevice"));
        controller.pause();
    }
}
