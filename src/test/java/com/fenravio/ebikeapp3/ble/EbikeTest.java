/*
 * Checks the e-bike link end to end: BleLink connects an EbikeStandIn device through its GATT
 * service, the repeated sender polls it, and its replies are checked on the BulletinBoard. Time
 * moves only through pass, which runs the main looper's scheduled tasks up to the given
 * milliseconds, so polls, commands and detection windows run in a fixed order. Each test starts
 * with Bluetooth enabled and fresh singletons from BleLink, and ends by stopping the sender and
 * closing the link so no repeated send reaches the next test.
 */
package com.fenravio.ebikeapp3.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.fenravio.ebikeapp3.ble.events.ReadRemoteRssiEvent;
import com.fenravio.ebikeapp3.ble.events.connection.state.EbikeGattConnectionStateChangedEvent;
import com.fenravio.ebikeapp3.ble.events.service.discovered.EbikeCommServiceDiscoveredEvent;
import com.fenravio.ebikeapp3.ble.service.gatt.EbikeGattService;
import com.fenravio.ebikeapp3.bulletinboard.BikePowerStatus;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.service.RssiReadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.protocol.PacketEncoder;
import devices.EbikeStandIn;
import devices.HeartRateSensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class EbikeTest {

    private BleLink link;
    private EbikeStandIn bike;
    private BleCommSender sender;

    @Before
    public void bikeInReach() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        link = new BleLink();
        // The sender is taken after BleLink has reset BleCommunication, so it belongs to the
        // instance the test talks through.
        sender = BleCommunication.getInstance().getBleCommSender();
        bike = new EbikeStandIn("00:11:22:33:44:55", "e-bike");
    }

    @After
    public void unlink() {
        // Sending stops before the link closes, so no scheduled poll runs once the subscriber is
        // gone.
        sender.stopSending();
        link.close();
    }

    private static void pass(int millis) {
        // Runs every task due within the given time on the main looper, advancing its clock by
        // that much.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theBikeConnectsAndItsRepliesToThePollingReachTheBulletinBoard() {
        Intent started = BleLink.connect(bike.device, BleCommHelper.DEVICE_TYPE.EBIKE);
        assertEquals(EbikeGattService.class.getName(), started.getComponent().getClassName());
        // Index 0 is the connection event and index 1 the discovery, in the order the GATT service
        // reported them.
        assertEquals(BluetoothProfile.STATE_CONNECTED, ((EbikeGattConnectionStateChangedEvent) link.events.get(0)).getmNewState());
        assertTrue(((EbikeCommServiceDiscoveredEvent) link.events.get(1)).hasFindCommService());

        // One second of polling is enough for the bike's replies to fill speed, energy, level,
        // light and odometer.
        pass(1000);
        BulletinBoard board = BulletinBoard.getInstance();
        assertEquals(25.3, board.getSpeedStatus().getSpeedInKm(), 1e-9);
        assertEquals(3, board.getEnergyStatus().getEnergy());
        assertEquals(2, board.getLevelStatus().getLevel());
        assertEquals(1, board.getLightStatus().getLightLevel());
        assertEquals(1235, board.getODOStatus().getODO(), 1e-9);

        // what MainActivity asks once connected: model, product info, tune init
        sender.scheduleSendBytes(PacketEncoder.encodeModelRequest());
        sender.scheduleSendBytes(PacketEncoder.encodeProductInfoRequest());
        sender.scheduleSendBytes(PacketEncoder.encodeTuneInitRequest());
        pass(1000);
        assertEquals("JF1", board.getBikeInfo().getModelName());
        assertTrue(board.getBikeInfo().hasSmartMode());
        assertTrue(board.isSupportHeartRateControlV2());
        // the polling now asks for the mode reply with the odometer
        bike.odometer = 20000;
        // After one more second of polling, the extend data equals the new odometer value.
        pass(1000);
        assertEquals(20000, board.getExtendData().getExtendData());
    }

    @Test
    public void levelLightAndSmartModeCommandsChangeTheBikeAndItsNextReplyShowsIt() {
        BleLink.connect(bike.device, BleCommHelper.DEVICE_TYPE.EBIKE);
        // Both commands are queued on the sender; 1.5 s covers their writes and a later poll, so
        // the bike's fields and the board agree.
        sender.sendCommand(BleCommSender.WHAT_LEVEL, 3);
        sender.sendCommand(BleCommSender.WHAT_LIGHT, 0);
        pass(1500);
        assertEquals(3, bike.level);
        assertEquals(0, bike.light);
        assertEquals(3, BulletinBoard.getInstance().getLevelStatus().getLevel());
        assertEquals(0, BulletinBoard.getInstance().getLightStatus().getLightLevel());

        sender.sendCommand(BleCommSender.WHAT_SMART_MODE, 1);
        pass(1500);
        assertTrue(bike.smartMode);
        assertTrue(BulletinBoard.getInstance().getSmartModeStatus().isSmartMode());
    }

    @Test
    public void whenTheBikeGoesQuietForADetectionWindowItsPowerTurnsOff() {
        BikePowerStatusChangedDetecter detecter = BleCommunication.getInstance().getBleCommBikePowerOffDetecter();
        // The detector is registered before connecting, and the finally block undoes it even when
        // an assertion fails.
        detecter.register();
        try {
            BleLink.connect(bike.device, BleCommHelper.DEVICE_TYPE.EBIKE);
            detecter.startToDetectBikePowerStatus();
            pass(BikePowerStatusChangedDetecter.DELAY_TIMEMILLIS);
            // After one window in which the bike answered, no power status has been set at all: it
            // is null, not ON.
            assertNull(BulletinBoard.getInstance().getBikePowerStatus().getPowerStatus());

            bike.poweredOn = false;
            // a reply can still land at the start of the first window
            pass(2 * BikePowerStatusChangedDetecter.DELAY_TIMEMILLIS);
            assertEquals(BikePowerStatus.PowerStatus.OFF, BulletinBoard.getInstance().getBikePowerStatus().getPowerStatus());
        } finally {
            detecter.stopDetecting();
            detecter.unregister();
        }
    }

    @Test
    public void aDeviceWithoutTheModulesServiceIsNoBikeToTalkTo() {
        HeartRateSensorStandIn sensor = new HeartRateSensorStandIn("66:77:88:99:AA:BB", "HR belt");
        // The sensor is connected as EBIKE, so EbikeGattService runs against a device that lacks
        // the bike's service.
        BleLink.connect(sensor.device, BleCommHelper.DEVICE_TYPE.EBIKE);
        assertFalse(((EbikeCommServiceDiscoveredEvent) link.events.get(1)).hasFindCommService());
    }

    @Test
    public void onceTheBikeIsFoundItsSignalIsReadEverySecond() {
        // The signal service is created before connecting, so it is running when the bike is
        // found.
        ServiceController<RssiReadService> rssi = Robolectric.buildService(RssiReadService.class).create();
        BleLink.connect(bike.device, BleCommHelper.DEVICE_TYPE.EBIKE);
        // The value changes only after connecting, so the first read still gives -60 and the later
        // ones -75.
        bike.rssi = -75;
        pass(2500);
        List<Integer> read = new ArrayList<>();
        for (Object event : link.events) {
            if (event instanceof ReadRemoteRssiEvent) read.add(((ReadRemoteRssiEvent) event).getmRssi());
        }
        // Three reads in 2.5 s of passed time match one read per second, counting the read at
        // connection.
        assertEquals(List.of(-60, -75, -75), read);
        rssi.destroy();
        // The sender is stopped too, because its repeated polling would also leave a task
        // scheduled.
        sender.stopSending();
        pass(1000);
        // the ended service leaves nothing scheduled to read the signal
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
