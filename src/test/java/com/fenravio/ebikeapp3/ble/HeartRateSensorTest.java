/*
 * Checks the heart rate path: BleLink connects a HeartRateSensorStandIn as HEART_RATE_SENSOR
 * before each test, its beats reach the BulletinBoard, and MeasuringHeartRateTask gathers them.
 * measuring builds the task with unused progress and text views and a callback that appends to
 * measured, so each test asserts on that list. task.get waits for the task's background work, and
 * idling the main looper afterwards runs what updates the title and calls back.
 */
package com.fenravio.ebikeapp3.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenravio.ebikeapp3.ble.events.connection.state.HRSensorGattConnectionStateChangedEvent;
import com.fenravio.ebikeapp3.ble.events.service.discovered.HeartRateServiceDiscoveredEvent;
import com.fenravio.ebikeapp3.ble.sensor.BleHeartRateSensorUtil;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.task.MeasuringHeartRateTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import devices.HeartRateSensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class HeartRateSensorTest {

    private BleLink link;
    private HeartRateSensorStandIn sensor;
    /**
     * One entry for each average a measuring task reports.
     */
    private final List<Integer> measured = new ArrayList<>();

    @Before
    public void sensorConnected() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        link = new BleLink();
        sensor = new HeartRateSensorStandIn("66:77:88:99:AA:BB", "HR belt");
        // Connecting in @Before means every test starts with the connection and discovery events
        // at indexes 0 and 1.
        BleLink.connect(sensor.device, BleCommHelper.DEVICE_TYPE.HEART_RATE_SENSOR);
    }

    @After
    public void unlink() {
        link.close();
    }

    private MeasuringHeartRateTask measuring(TextView title) {
        Context context = RuntimeEnvironment.getApplication();
        MeasuringHeartRateTask task = new MeasuringHeartRateTask(context, new ProgressBar(context),
                new TextView(context), title, measured::add);
        task.execute();
        return task;
    }

    @Test
    public void theSensorsBeatsReachTheBulletinBoard() {
        assertEquals(BluetoothProfile.STATE_CONNECTED,
                ((HRSensorGattConnectionStateChangedEvent) link.events.get(0)).getmNewState());
        assertTrue(((HeartRateServiceDiscoveredEvent) link.events.get(1)).hasFindHeartRateService());

        // Each beat is on the board right after it is sent, with no looper idling in between.
        sensor.beat(72);
        assertEquals(72, BulletinBoard.getInstance().getHeartRate().getHeartRate(), 0);
        sensor.beat(75);
        assertEquals(75, BulletinBoard.getInstance().getHeartRate().getHeartRate(), 0);
    }

    @Test
    public void aRateSentAsSixteenBitsIsRead() {
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
                UUID.fromString(BleHeartRateSensorUtil.getDataUUIDString()), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        measurement.setValue(new byte[]{0x01, 0x2C, 0x01});
        // 300 is more than one byte holds, so this result needs both value bytes to have been
        // read.
        assertEquals(300, BleHeartRateSensorUtil.parse(measurement)[0], 0);
    }

    @Test
    public void measuringAveragesTenBeats() throws Exception {
        TextView title = new TextView(RuntimeEnvironment.getApplication());
        MeasuringHeartRateTask task = measuring(title);
        // Ten beats, 60 to 69, have a mean of 64.5, and the task reports 64.
        for (int bpm = 60; bpm < 70; bpm++) {
            sensor.beat(bpm);
        }
        // get blocks until the background part ends; the idle that follows runs the result
        // handling on the main thread.
        task.get();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(64), measured);
        assertEquals("Done", title.getText().toString());
    }

    @Test
    public void aCancelledMeasuringReportsNothing() throws Exception {
        MeasuringHeartRateTask task = measuring(new TextView(RuntimeEnvironment.getApplication()));
        sensor.beat(60);
        // Cancelling after a single beat means the callback is never called.
        task.setCancel(true);
        task.get();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), measured);
    }
}
