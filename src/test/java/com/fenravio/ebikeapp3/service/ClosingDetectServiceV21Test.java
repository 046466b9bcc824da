/*
 * Starts ClosingDetectServiceV21 with a stored bike address while two simulated bikes advertise.
 * Checks that the service runs in the foreground, starts EbikeGattService for the matching bike
 * and sends a single local broadcast.
 */
package com.fenravio.ebikeapp3.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenravio.ebikeapp3.ble.BleEventAdapter;
import com.fenravio.ebikeapp3.ble.service.gatt.EbikeGattService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import devices.EbikeStandIn;

@RunWith(RobolectricTestRunner.class)
public class ClosingDetectServiceV21Test {

    @Test
    public void theStoredBikeComingNearIsConnectedAndAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        // The service's scan needs an enabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        final List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("com.daonrfon.ebikeapp3.ACTION_ON_CLOSING"));
        // A bike with a different address advertises first, so the service must match the address
        // rather than take the first scan result.
        EbikeStandIn other = new EbikeStandIn("00:11:22:33:44:00", "another e-bike");
        other.advertise();
        EbikeStandIn bike = new EbikeStandIn("00:11:22:33:44:55", "e-bike");
        bike.advertise();

        ClosingDetectServiceV21.startMe(app, "00:11:22:33:44:55");
        // Robolectric does not run a started service by itself, so the intent sent by startMe is
        // taken back and the service is created and started by hand.
        ClosingDetectServiceV21 service = Robolectric.buildService(ClosingDetectServiceV21.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Runs the work posted to the main looper, including the bike's connection notice, before
        // the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(EbikeGattService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(bike.device, BleEventAdapter.getInstance().getWrapBlueToothDevice().getBluetoothDevice());
        // Exactly one closing broadcast is expected, and none for the other bike.
        assertEquals(List.of("com.daonrfon.ebikeapp3.ACTION_ON_CLOSING"), heard);
    }
}
