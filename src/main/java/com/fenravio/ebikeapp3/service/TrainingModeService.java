/*
 * Adjusts the e-bike's motor assist from the rider's heart rate while training mode runs. start
 * passes upper and lower heart-rate bounds; onStartCommand stores them, marks the mode on, and
 * sends an initial level packet. Heart-rate events from the bus update mHR. A Timer thread ticks
 * once a second and runs either the trend-based V1 control or the power-based V2 control,
 * depending on what BulletinBoard reports the firmware supports. Leaving fitness mode stops the
 * service through the Observer callback. A static flag mirrors whether the mode was started.
 */
package com.fenravio.ebikeapp3.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenravio.ebikeapp3.ble.BleCommSender;
import com.fenravio.ebikeapp3.ble.BleCommunication;
import com.fenravio.ebikeapp3.ble.BleEventBus;
import com.fenravio.ebikeapp3.ble.events.characteristic.changed.HeartRateMeasurementChangedEvent;
import com.fenravio.ebikeapp3.ble.sensor.BleHeartRateSensorUtil;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.bulletinboard.status.FitnessModeStatus;
import com.fenravio.ebikeapp3.module.packet.SendPacketOptions;
import com.fenravio.ebikeapp3.module.preference.PrefsUtility;

import app.protocol.PacketEncoder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class TrainingModeService extends Service implements Observer {

    private static final boolean DEBUG = false;
    private static final String TAG = "AutoControlService";
    private static final String KEY_UPBOUND = "key_upbound";
    private static final String KEY_LOWBOUND = "key_lowbound";
    private static final int PEROID_SEC = 1;
    /**
     * Static so activities can query it without binding; set by start and cleared by stop, update
     * and onDestroy.
     */
    private static boolean isTrainingModeStarted = false;

    private Timer hrTimer;

    private int mUpperBound;
    private int mLowerBound;
    /**
     * Last heart rate from the sensor, rounded to whole beats; written by bus events and read on
     * the timer thread.
     */
    private float mHR;
    /**
     * Previous tick's heart rate; 0 means no earlier sample, which makes V1 skip control on that
     * tick.
     */
    private float mLastHR;

    public TrainingModeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BleEventBus.getInstance().register(this);
        hrTimer = new Timer();


        // The V1/V2 choice is made on every tick, so a change in reported firmware support takes
        // effect within a second.
        TimerTask task = new TimerTask() {
            public void run() {

                // Check HR control version the firmware using
                if(isSupportHeartRateControlV2())
                {
                    heartRateControlV2Process();
                }
                else
                {
                    heartRateControlV1Process();
                }

            }
        };


        int delayMs = 1000 * PEROID_SEC;
        int intervalMs = 1000 * PEROID_SEC;

        // First run one second after creation, then every second; the timer thread runs the
        // control logic off the main thread.
        hrTimer.scheduleAtFixedRate(task, delayMs, intervalMs);

        // Registers for fitness-mode changes so update can end training mode when fitness mode is
        // switched off.
        BulletinBoard.getInstance().getFitnessModeStatus().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BleEventBus.getInstance().unregister(this);
        BulletinBoard.getInstance().getTrainingModeSwitchState().setState(false);
        isTrainingModeStarted = false ;
        // Cancelling stops future ticks; a tick already running still finishes.
        hrTimer.cancel();

        BulletinBoard.getInstance().getFitnessModeStatus().deleteObserver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BulletinBoard.getInstance().getTrainingModeSwitchState().setState(true);
        BleCommunication.getInstance().getBleCommSender().scheduleSendBytes(PacketEncoder.encodeLevel(14));
        // Missing extras give 0, so both bounds are 0 unless start supplied them.
        mUpperBound = intent.getIntExtra(KEY_UPBOUND, 0);
        mLowerBound = intent.getIntExtra(KEY_LOWBOUND, 0);
        // A service killed by the system is restarted with this intent again, bounds included.
        return START_REDELIVER_INTENT;
    }

    @com.squareup.otto.Subscribe
    public void onHeartRateMeasurementChangedEvent(HeartRateMeasurementChangedEvent event)
    {
        float values[] = BleHeartRateSensorUtil.parse(event.getCharacteristic());

        // Only the first parsed value is used.
        mHR = Math.round(values[0]);
    }

    private void heartRateControlV1Process() {
        Log.d(TAG, "heartRateControlV1Process");

        double acc;
        // V1 needs two samples to form a trend. While no heart rate arrives, mHR stays 0, mLastHR
        // is set to 0 and no command is ever sent.
        if(mLastHR!=0)
        {
            // Change in bpm per second. For example, 130 after 127 gives acc 3, which counts as
            // rising because it is above 2.
            acc = (mHR - mLastHR)/PEROID_SEC;
            BulletinBoard.getInstance().getHeartRateAcc().setAcc((float)acc);

            doHeartRateControl(mHR, mUpperBound, mLowerBound, acc);
        }
        // Saved after control so the next tick compares against this one.
        mLastHR = mHR;
    }

    private void heartRateControlV2Process() {
        Log.d(TAG, "heartRateControlV2Process");

        // V2 scales assist from human power, not from the heart-rate trend.
        double humanPower = BulletinBoard.getInstance().getHumanPower().getHumanPower();

        // Check exercise frequency
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        String curUnit = preference.getString("key_fitness_unit", "metric");
        // The frequency key depends on the stored unit system, default "metric"; the frequency
        // defaults to 1 when unset.
        int exerciseFreq = preference.getInt(PrefsUtility.createFitnessPrefs(curUnit).getExerciseFrequencyKey(), 1);

        doHeartRateControlV2(mHR, mUpperBound, mLowerBound, exerciseFreq, humanPower);

    }

    private boolean isSupportHeartRateControlV2() {
        return BulletinBoard.getInstance().isSupportHeartRateControlV2();
    }

    /**
     * A 3x3 table: the heart-rate zone (above endPointH, within the bounds, below endPointL)
     * crossed with the trend (acc above 2, between -2 and 2, below -2). It picks assist level 3
     * down to 0, higher for a higher or rising heart rate. For example, a rate above the upper
     * bound with acc 3 sends level 3.
     */
    private void doHeartRateControl(float heartRate, float endPointH, float endPointL, double acc) {
        Log.d(TAG, "doHeartRateControl heartRate = " + heartRate + " hrAcc = " + acc);

        if (heartRate > endPointH) {
            if (acc > 2) {
                assistLevelControl(3);
            } else if (acc >= -2) {
                assistLevelControl(2);
            } else {
                assistLevelControl(1);
            }
        } else if(heartRate >= endPointL) {
            if (acc > 2) {
                assistLevelControl(2);
            } else if (acc >= -2) {
                assistLevelControl(1);
            } else {
                assistLevelControl(0);
            }
        } else {
            if (acc > 2) {
                assistLevelControl(1);
            } else if (acc >= -2) {
                assistLevelControl(0);
            } else {
                assistLevelControl(0);
            }
        }
    }

    /**
     * A 3x3 table: the heart-rate zone crossed with the human-power band picks an assist
     * percentage from 20 to 99, and each result is also broadcast. The power band edges move with
     * exercise frequency.
     */
    private void doHeartRateControlV2(float heartRate, int endPointH, int endPointL, int exerciseFreq, double humanPower) {
        Log.d(TAG, "doHeartRateControlV2 heartRate = " + heartRate + " humanPower = " + humanPower + " exerciseFreq = " + exerciseFreq);


        // fz is 50 for frequency 1 or 3 and 0 for frequency 2. So frequency 1 gives bands at 100
        // and 200, and frequency 2 gives 50 and 150.
        int fz = Math.abs(exerciseFreq-2)*50;
        int endPointHL = 50+fz;
        int endPointHG = 150+fz;

        if (heartRate > endPointH) {
            // The comparisons are strict. With frequency 1, power 200 is not above 200 and gets
            // the middle step; a rate above the upper bound then gives 80.
            if (humanPower > endPointHG) {
                assistLevelPercentControl(99);
                sendMessage(99, (int)humanPower, endPointHG, endPointHL);
            } else if (humanPower > endPointHL) {
                assistLevelPercentControl(80);
                sendMessage(80, (int)humanPower, endPointHG, endPointHL);
            } else {
                assistLevelPercentControl(60);
                sendMessage(60, (int)humanPower, endPointHG, endPointHL);
            }
        } else if(heartRate >= endPointL) {
            if (humanPower > endPointHG) {
                assistLevelPercentControl(80);
                sendMessage(80, (int)humanPower, endPointHG, endPointHL);
            } else if (humanPower > endPointHL) {
                assistLevelPercentControl(60);
                sendMessage(60, (int)humanPower, endPointHG, endPointHL);
            } else {
                assistLevelPercentControl(40);
                sendMessage(40, (int)humanPower, endPointHG, endPointHL);
            }
        } else {
            if (humanPower > endPointHG) {
                assistLevelPercentControl(60);
                sendMessage(60, (int)humanPower, endPointHG, endPointHL);
            } else if (humanPower > endPointHL) {
                assistLevelPercentControl(40);
                sendMessage(40, (int)humanPower, endPointHG, endPointHL);
            } else {
                assistLevelPercentControl(20);
                sendMessage(20, (int)humanPower, endPointHG, endPointHL);
            }
        }
    }

    /**
     * Sends a local broadcast with action "fitness". pwUB carries the high power edge and pwLB the
     * low one, so listeners can show the chosen percentage against the bands.
     */
    private void sendMessage(int level, int power, int pwHighBound, int pwLowBound) {
        Intent intent = new Intent("fitness");
        intent.putExtra("level", level);
        intent.putExtra("power", power);
        intent.putExtra("pwUB", pwHighBound);
        intent.putExtra("pwLB", pwLowBound);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void assistLevelControl(int level) {

        // Level commands are dropped silently unless the bike's GATT service is discovered.
        if(BulletinBoard.getInstance().getEbikeBTStatus().getCondition() != EbikeBTStatus.Condition.SERVICE_DISCOVERED)
            return;

        SendPacketOptions sendPacketOptions = new SendPacketOptions();
        BleCommSender bleCommSender = BleCommunication.getInstance().getBleCommSender();
        sendPacketOptions.setAssistLevel(level);

        bleCommSender.sendCommand(BleCommSender.WHAT_LEVEL, sendPacketOptions.getAssistLevel());
    }

    /**
     * Unlike assistLevelControl, this has no connection check; the bytes are handed to
     * scheduleSendBytes unconditionally.
     */
    private void assistLevelPercentControl(int lvPercent) {
        Log.d(TAG, "assistLevelPercentControl lvPercent = " + lvPercent);
        byte bytes[] = PacketEncoder.encodeTuneParams(8,1,lvPercent);
        BleCommSender bleCommSender = BleCommunication.getInstance().getBleCommSender();
        bleCommSender.scheduleSendBytes(bytes);
    }

    public static void start(Activity activity, int upperBound,int lowerBound) {

        Log.d(TAG, "upperBound = " + upperBound+" lowerBound = "+lowerBound);

        Intent intent = new Intent(activity, TrainingModeService.class);
        intent.putExtra(KEY_UPBOUND, upperBound);
        intent.putExtra(KEY_LOWBOUND, lowerBound);
        activity.startService(intent);
        // The flag turns true as soon as the start is requested, before the service has run
        // onStartCommand.
        isTrainingModeStarted = true;
    }

    public static void stop(Activity activity)
    {
        Intent intent = new Intent(activity, TrainingModeService.class);
        activity.stopService(intent);
        isTrainingModeStarted = false;
    }

    public static boolean isTrainingModeStarted() {
        return isTrainingModeStarted;
    }


    @Override
    public void update(Observable o, Object arg) {

        if(o instanceof FitnessModeStatus)
        {
            boolean isInFitnessMode = ((FitnessModeStatus) o).isFitnessMode();
            // Only the switch out of fitness mode matters; stopSelf then runs onDestroy, which
            // cancels the timer and clears the switch state.
            if(!isInFitnessMode) {
                this.stopSelf();
                isTrainingModeStarted = false;
            }
        }
    }
}
