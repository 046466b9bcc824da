/*
 * Keeps a RideDataRecorder running for as long as this started service lives. The recorder is
 * built on the first start command and started only when not already running, so repeated starts
 * never restart it. onDestroy stops it if it is running. The recorder's callbacks only log.
 */
package com.fenravio.ebikeapp3.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenravio.ebikeapp3.module.RideDataRecorder;

public class RideDataRecordService extends Service implements RideDataRecorder.RideDataRecorderCallbacker {
    private static final String TAG = "RideDataRecordService";
    private RideDataRecorder rideDataRecorder;

    public static void startService(Context context)
    {
        Intent intent = new Intent(context, RideDataRecordService.class);
        context.startService(intent);
    }

    public static void stopService(Context context)
    {
        Intent intent = new Intent(context, RideDataRecordService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service passes itself both as the context and as the callback target for recording
        // events.
        if(rideDataRecorder==null)
            rideDataRecorder = new RideDataRecorder(this,this);
        // A second startService call reaches this check again and does nothing while recording
        // continues.
        if(!rideDataRecorder.isStart())
            rideDataRecorder.start();

        // Asks the system to recreate the service after killing it; the lazy creation above then
        // builds a fresh recorder.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        if(rideDataRecorder!=null && rideDataRecorder.isStart())
            rideDataRecorder.stop();
    }

    @Override
    public void onStoringAPieceOfRideData() {
        Log.d(TAG, "onStoringAPieceOfRideData");
    }

    @Override
    public void onStartedRecordingRideData() {
        Log.d(TAG, "onStartedRecordingRideData");
    }

    @Override
    public void onStopedRecordingRideData() {
        Log.d(TAG, "onStopedRecordingRideData");
    }

}
