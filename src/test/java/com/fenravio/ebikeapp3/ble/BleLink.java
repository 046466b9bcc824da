/*
 * Stands in for MainActivity on the BLE event bus in tests: it records every GATT event it
 * receives and, on service discovery, makes the same calls that begin talking to the bike or to
 * the heart rate sensor. The constructor has to run before connect so the subscriber, fresh
 * singletons and registered receiver are in place, and close has to run after each test to undo
 * the registrations. connect goes through BleCommHelper, then builds and starts the GATT service
 * that Robolectric recorded, so the events are in the list once it returns.
 */
package com.fenravio.ebikeapp3.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.fenravio.ebikeapp3.ble.events.ReadRemoteRssiEvent;
import com.fenravio.ebikeapp3.ble.events.connection.state.GattConnectionStateChangedEvent;
import com.fenravio.ebikeapp3.ble.events.service.discovered.EbikeCommServiceDiscoveredEvent;
import com.fenravio.ebikeapp3.ble.events.service.discovered.HeartRateServiceDiscoveredEvent;
import com.fenravio.ebikeapp3.ble.sensor.BleHeartRateSensorUtil;
import com.fenravio.ebikeapp3.ble.service.gatt.EbikeGattService;
import com.fenravio.ebikeapp3.ble.service.gatt.HeartRateGattService;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.HRSensorBTStatus;
import com.squareup.otto.Subscribe;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * For the tests: does on the GATT services' events what MainActivity does on them, and keeps the
 * events.
 */
public class BleLink {
    /**
     * Events in the order they arrived; tests read index 0 for the connection state and index 1
     * for the discovery.
     */
    public final List<Object> events = new ArrayList<>();

    public BleLink() {
        // a new run starts with the phone's clock from zero: no sender or detector of the last run
        ReflectionHelpers.setStaticField(BleCommunication.class, "mSingleInstance", null);
        BulletinBoard.clearInstance();
        BleEventBus.getInstance().register(this);
        BleCommunication.getInstance().getBleCommReceiver().register();
    }

    public void close() {
        // Undoes the two registrations of the constructor in reverse order.
        BleCommunication.getInstance().getBleCommReceiver().unregister();
        BleEventBus.getInstance().unregister(this);
    }

    /** BleCommHelper connects to the device; the GATT service it starts runs. */
    public static Intent connect(BluetoothDevice device, BleCommHelper.DEVICE_TYPE type) {
        Application app = RuntimeEnvironment.getApplication();
        BleCommHelper.connectToDevice(app, device, type);
        // Robolectric only records the service start that BleCommHelper asked for; nothing runs
        // until the service is built below.
        Intent started = shadowOf(app).getNextStartedService();
        // The class follows the requested type, not the device, so a heart rate sensor connected
        // as EBIKE still gets EbikeGattService.
        Class<? extends Service> gattService = type == BleCommHelper.DEVICE_TYPE.EBIKE
                ? EbikeGattService.class : HeartRateGattService.class;
        Robolectric.buildService(gattService, started).create().startCommand(0, 1);
        // Idling runs the work queued on the main looper, so the connection and discovery events
        // are in events before connect returns.
        ShadowLooper.idleMainLooper();
        return started;
    }

    @Subscribe
    public void onConnectionStateChanged(GattConnectionStateChangedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEbikeCommServiceDiscovered(EbikeCommServiceDiscoveredEvent event) {
        events.add(event);
        // A device without the comm service is still recorded, but the status is left unchanged
        // and no sending starts.
        if (!event.hasFindCommService()) return;
        BulletinBoard.getInstance().getEbikeBTStatus().setCondition(EbikeBTStatus.Condition.SERVICE_DISCOVERED);
        // The GATT has to be handed to BleCommunication before the sender starts repeating, since
        // the sends go through it.
        BleCommunication.getInstance().setupBleGattCommunication(event.getmGatt());
        BleCommunication.getInstance().getBleCommSender().startToSendRepeatedlyIfServiceDiscovered();
    }

    @Subscribe
    public void onReadRemoteRssi(ReadRemoteRssiEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onHeartRateServiceDiscovered(HeartRateServiceDiscoveredEvent event) {
        events.add(event);
        // Notification is switched on for the data characteristic, which is what makes later beats
        // arrive as events.
        BleCommunication.getInstance().setCharacteristicNotification(event.getmGatt(),
                UUID.fromString(BleHeartRateSensorUtil.getServiceUUIDString()),
                UUID.fromString(BleHeartRateSensorUtil.getDataUUIDString()), true);
        BulletinBoard.getInstance().getHRSensorBTStatus().setCondition(HRSensorBTStatus.Condition.SERVICE_DISCOVERED);
    }
}
