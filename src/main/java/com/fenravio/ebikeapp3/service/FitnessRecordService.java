/*
 * Keeps a fitness training recording running in a started service. start passes the rest and max
 * heart rates plus the level ordinal, and onStartCommand builds and starts a
 * FitnessTrainingRecorder from them. Heart rate notifications arrive from BleEventBus, which the
 * service joins in onCreate, and are fed to the recorder while it is started. The recorder reports
 * back through onRecordProgress, which rebroadcasts locally as an "onRecordPregress" intent with
 * time and calorie extras. stop calls stopService, and onDestroy leaves the bus and stops
 * training.
 */
package com.fenravio.ebikeapp3.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenravio.ebikeapp3.ble.BleEventBus;
import com.fenravio.ebikeapp3.ble.events.characteristic.changed.HeartRateMeasurementChangedEvent;
import com.fenravio.ebikeapp3.ble.sensor.BleHeartRateSensorUtil;
import com.fenravio.ebikeapp3.module.FITNESS_LEVEL;
import com.fenravio.ebikeapp3.module.FitnessTrainingRecorder;
import com.squareup.otto.Subscribe;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FitnessRecordService extends Service implements FitnessTrainingRecorder.OnRecordProgressCallbacker {

    private static final String TAG = "FitnessRecordService";
    private FitnessTrainingRecorder fitnessTrainingRecorder;

    public FitnessRecordService() {
    }

    public static void start(Activity activity, int restHeartRateCount, int maxHeartRateCount, FITNESS_LEVEL level){
        Intent i = new Intent(activity, FitnessRecordService.class);
        i.putExtra("resthr", restHeartRateCount);
        i.putExtra("maxhr", maxHeartRateCount);
        // The level travels as its ordinal and is decoded with FITNESS_LEVEL.values() in
        // onStartCommand, so reordering the enum constants changes which level a redelivered
        // intent means.
        i.putExtra("levelori", level.ordinal());
        activity.startService(i);
    }

    public static void stop(Activity activity){
        activity.stopService(new Intent(activity, FitnessRecordService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BleEventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BleEventBus.getInstance().unregister(this);
        fitnessTrainingRecorder.stopTraining();
    }

    @Subscribe
    public void onHeartRateMeasurementChangedEvent(HeartRateMeasurementChangedEvent heartRateMeasurementChangedEvent){
        // The first value of the parsed characteristic is taken as the heart rate; events that
        // arrive before a recorder exists, or while it is not started, are dropped.
        float heartRate = BleHeartRateSensorUtil.parse(heartRateMeasurementChangedEvent.getCharacteristic())[0];
        if(fitnessTrainingRecorder != null && fitnessTrainingRecorder.isStarted()){
            fitnessTrainingRecorder.setCurrentHeartRate(heartRate);
        }
    }

    @Override
    public void onRecordProgress(int spendTimeCount, double burnedCalorie) {
        Log.d(TAG, "onRecordPregress spendTimeCount = " + spendTimeCount + " burnedCalorie = " + burnedCalorie);
        Intent intent = new Intent("onRecordPregress");
        intent.putExtra("time", spendTimeCount);
        intent.putExtra("calorie", burnedCalorie);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int restHeartRateCount = intent.getIntExtra("resthr", 0);
        int maxHeartRateCount = intent.getIntExtra("maxhr", 0);
        // Missing extras default to 0, so an intent without a level gives the first FITNESS_LEVEL
        // constant and rest and max heart rates of 0.
        int levelOri = intent.getIntExtra("levelori", 0);
        // Each start command builds a new recorder from the intent extras. START_REDELIVER_INTENT
        // asks the system to restart the service if it is killed, with this intent again.
        fitnessTrainingRecorder = new FitnessTrainingRecorder(this, this, restHeartRateCount, maxHeartRateCount, FITNESS_LEVEL.values()[levelOri]);
        fitnessTrainingRecorder.startTraining();
        return START_REDELIVER_INTENT;
    }
}
