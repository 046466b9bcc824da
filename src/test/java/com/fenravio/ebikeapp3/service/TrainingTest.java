/*
 * Connects a simulated heart-rate belt over BleLink and drives FitnessRecordService and
 * TrainingModeService with steady beats for a few real seconds. The first test checks that the
 * last progress broadcast and the stored training record agree. The second checks that training
 * mode sets the bike's assist level from where the heart rate lies. The link opened before each
 * test is closed after it.
 */
package com.fenravio.ebikeapp3.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenravio.ebikeapp3.ble.BleCommHelper;
import com.fenravio.ebikeapp3.ble.BleLink;
import com.fenravio.ebikeapp3.db.bean.Bean;
import com.fenravio.ebikeapp3.db.bean.TrainingRecordBean;
import com.fenravio.ebikeapp3.db.handler.TrainingRecordDbHandler;
import com.fenravio.ebikeapp3.module.FITNESS_LEVEL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import devices.EbikeStandIn;
import devices.HeartRateSensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    private BleLink link;
    private HeartRateSensorStandIn sensor;
    private Activity main;

    @Before
    public void sensorConnected() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        link = new BleLink();
        sensor = new HeartRateSensorStandIn("66:77:88:99:AA:BB", "HR belt");
        // The belt is linked through the static BleLink.connect with its device type before any
        // service is started.
        BleLink.connect(sensor.device, BleCommHelper.DEVICE_TYPE.HEART_RATE_SENSOR);
        // A plain activity that has been set up serves as the context for starting services and
        // for local broadcasts.
        main = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void unlink() {
        link.close();
    }

    /** The services' timers tick once a second on their own threads. */
    private void beatFor(int bpm, int seconds) throws InterruptedException {
        // Sends ten beats a second, 100 ms apart, so real time passes for the services' timer
        // threads. The main looper is then advanced by a second to deliver what those threads
        // posted.
        for (int i = 0; i < seconds * 10; i++) {
            sensor.beat(bpm);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aTrainingCountsTimeAndCaloriesAndIsStoredWhenStopped() throws Exception {
        final List<Intent> progress = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent);
            }
        }, new IntentFilter("onRecordPregress"));

        FitnessRecordService.start(main, 60, 180, FITNESS_LEVEL.HARD);
        ServiceController<FitnessRecordService> service = Robolectric.buildService(FitnessRecordService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        beatFor(150, 3);
        service.destroy();

        Intent last = progress.get(progress.size() - 1);
        // Expects at least two seconds rather than three, since three seconds of wall time need
        // not produce three ticks.
        assertTrue(last.getIntExtra("time", 0) >= 2);
        assertTrue(last.getDoubleExtra("calorie", 0) > 0);
        List<Bean> records = new TrainingRecordDbHandler(main).query(null, null);
        // The last stored record is the one just written. Its time and calories must equal those
        // in the last broadcast, and 150 beats throughout give an average of exactly 150.
        TrainingRecordBean record = (TrainingRecordBean) records.get(records.size() - 1);
        assertEquals(last.getIntExtra("time", 0), record.getTotalTime());
        assertEquals(last.getDoubleExtra("calorie", 0), record.getCalorie(), 1e-9);
        assertEquals(150, record.getAvgHeartRate(), 1e-9);
        assertEquals(FITNESS_LEVEL.HARD.ordinal(), record.getLevel());
    }

    @Test
    public void trainingModeGivesTheBikeTheAssistOfTheHeartRateZone() throws Exception {
        EbikeStandIn bike = new EbikeStandIn("00:11:22:33:44:55", "e-bike");
        BleLink.connect(bike.device, BleCommHelper.DEVICE_TYPE.EBIKE);

        TrainingModeService.start(main, 140, 100);
        ServiceController<TrainingModeService> service = Robolectric.buildService(TrainingModeService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        try {
            // The 150 beats lie above both 140 and 100, the numbers given to start, and the 90
            // beats lie below both, giving levels 2 and 0.
            beatFor(150, 3);
            // above the zone and steady
            assertEquals(2, bike.level);
            beatFor(90, 2);
            // below it
            assertEquals(0, bike.level);
        } finally {
            // Destroying and stopping run even after a failed assertion, so the service does not
            // outlast the test.
            service.destroy();
            TrainingModeService.stop(main);
        }
    }
}
