/*
 * Watches an e-bike from a foreground started service and stops once the bike seems out of reach.
 * startMeIfDeviceIsEbike passes the BluetoothDevice as a parcelable extra. onStartCommand shows
 * the notification, starts a legacy LE scan with a SCAN_PERIOD stop timer and arms
 * SelfCheckOutOfRangeHandler. Each sighting of the address goes to onFound, which refreshes
 * foundCount and tests the distance from the RSSI average, while the handler counts foundCount
 * down every 5 s. The service ends when the distance reaches 9, when the device goes unseen for a
 * check interval or after 180 s, and a stop action ends it at once.
 */
package com.fenravio.ebikeapp3.service;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.ble.WrapBlueToothDevice;
import com.fenravio.ebikeapp3.module.util.Averager;
import com.fenravio.ebikeapp3.module.util.Util;

import androidx.core.app.NotificationCompat;

public class LeavingDetectService extends Service {

    private static final String ACTION_STOP_TRACKING_THIS_DEVICE = "action_stop_tracking_this_device";
    public static final String ACTION_TRACK_THIS_DEVICE = "action_track_this_device";
    public static final String NAME_BT_DEVICE = "name_bt_device";
    private static final int ID_BEACON_TRACKING_NOTIFICATION = 1;
    private static final String TAG = "LeavingDetectService";
    public static final long SCAN_PERIOD = 180000;   //180s
    private BluetoothDevice mBluetoothDevice;
    private BluetoothAdapter mBluetoothAdapter;
    private Handler mHandler;
    /**
     * Set on the first leaving detection, so onFound triggers the stop only once even if more
     * results arrive.
     */
    private boolean isFoundAndLeaving = false;
    private boolean isFound = false;
    /**
     * Sighting credit for the self-check: onFound sets it to 1 and each check takes one away, so a
     * check that finds 0 means there was no sighting since the previous check.
     */
    private int foundCount = 1;
    /**
     * Set in onDestroy, so a check message still queued on mOutHandler does nothing after the
     * service is gone.
     */
    private boolean isDestory = false;
    private Averager mAverager = new Averager();
    /**
     * Counts onFound calls; on every tenth call the averager is seeded with that call's RSSI.
     */
    private int avgClearCount = 0;
    /**
     * Created with the service, so its Handler binds to the looper of the main thread, where the
     * service is constructed.
     */
    private SelfCheckOutOfRangeHandler mOutHandler = new SelfCheckOutOfRangeHandler();

    public static NotificationCompat.Builder getNotificationBuilder(Context context, String channelId, int importance) {
        NotificationCompat.Builder nb;
        if (Build.VERSION.SDK_INT >= 26) {
            prepareChannel(context, channelId, importance);
            nb = new NotificationCompat.Builder(context, channelId);
        } else {
            nb = new NotificationCompat.Builder(context);
        }

        return nb;
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {

            if (bluetoothDevice != null) {

                // mBluetoothDevice is set from the intent before the scan starts; devices are
                // matched by exact address string.
                if (mBluetoothDevice.getAddress().equals(bluetoothDevice.getAddress())) {
                    onFound(rssi);
                }

            } else {
                Log.e(TAG, "onDiscoveredDevice get a null device ");
            }
        }
    };

    public LeavingDetectService() {
    }

    /**
     * Receives an averaged RSSI; it is converted by Util.rssiToDistance
     * before comparing with 9.
     */
    private boolean isLeaving(double rssi){
        // A converted value of exactly 9 already counts as leaving.
        return Util.rssiToDistance(rssi) >= 9;
    }

    /**
     * After the check the averager is cleared, so the next test uses only samples added since
     * then. On every tenth call (avgClearCount 10, 20, ...) this call's rssi is added back after
     * clearing and takes part in the next test. Example: call 10 with rssi -88 leaves -88 in the
     * averager, and call 11 tests the average of -88 and its own sample.
     */
    private void onFound(int rssi){
        foundCount = 1;
        isFound = true;
        mAverager.addSample(rssi);
        if(isLeaving(mAverager.getAvg()) && !isFoundAndLeaving){
            onFoundAndLeaving();
        }
        mAverager.clear();
        avgClearCount++;
        if(avgClearCount%10 == 0){
            mAverager.clear();
            mAverager.addSample(rssi);
        }
    }

    private void onFoundAndLeaving(){
        isFoundAndLeaving = true;
        stopScanAndReportLeaved();
    }

    @TargetApi(26)
    private static void prepareChannel(Context context, String id, int importance) {
        final String appName = context.getString(R.string.channel_name_auto_connect);
        String description = context.getString(R.string.notifications_channel_auto_connect);

        final NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(nm != null) {
            NotificationChannel nChannel = nm.getNotificationChannel(id);

            if (nChannel == null) {
                nChannel = new NotificationChannel(id, appName, importance);
                nChannel.setDescription(description);

                nm.createNotificationChannel(nChannel);
            }
        }
    }

    private void startForeground(){
        final NotificationCompat.Builder builder = getNotificationBuilder(this, "com.fenravio.ebikeapp3", NotificationManager.IMPORTANCE_DEFAULT);
        builder.setOngoing(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.text_of_leaving_detect_service))
                .setSmallIcon(R.drawable.ic_directions_bike_white_24dp);

        startForeground(ID_BEACON_TRACKING_NOTIFICATION, builder.build());
    }

    /**
     * Other device types are ignored, so no service starts for them.
     */
    public static void startMeIfDeviceIsEbike(Context context, WrapBlueToothDevice blueToothDevice) {
        Log.d(TAG, "startMeIfDeviceIsEbike");
        if(blueToothDevice.getType() == WrapBlueToothDevice.TYPE.EBIKE){
            final Intent i = new Intent(context, LeavingDetectService.class);
            i.setAction(ACTION_TRACK_THIS_DEVICE);
            i.putExtra(NAME_BT_DEVICE, blueToothDevice.getBluetoothDevice());
            context.startService(i);
        }
    }

    /**
     * The timer ends the service after 180 s, whatever the tracking state.
     */
    private void startScaning(){
        Log.d(TAG, "startScanning");
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScanning();
                stopSelf();

            }
        }, SCAN_PERIOD);
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * Stops only the scan and the service; nothing else is sent when leaving or out of range is
     * detected.
     */
    private void stopScanAndReportLeaved(){
        Log.d(TAG, "stopScanAndReportLeaved");
        stopScanning();
        stopSelf();
    }

    private void stopScanning(){
        Log.d(TAG, "stopScanning");
        if(mBluetoothAdapter!= null){
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopScanning();
        isDestory = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if(action.equals(ACTION_TRACK_THIS_DEVICE)){
            mBluetoothDevice = intent.getParcelableExtra(NAME_BT_DEVICE);
            if(mBluetoothDevice == null){
                return START_NOT_STICKY;
            }else {
                startForeground();
                startScaning();
                // The first check runs 5000 ms after the start, and foundCount starts at 1, so the
                // device has until the second check, 10 s in, to be seen once.
                mOutHandler.checkAfter(5000);
                return START_NOT_STICKY;
            }
        }else if (action.equals(ACTION_STOP_TRACKING_THIS_DEVICE)){
            // The stop action only needs stopSelf; onDestroy then stops the scan and disables
            // pending checks.
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_NOT_STICKY;
    }

    // Stops tracking once the device has not been seen during a whole check interval.
    public class SelfCheckOutOfRangeHandler extends Handler{
        /**
         * Removing the pending message first keeps a single check queued, so a new call restarts
         * the 5 s wait instead of adding a second check.
         */
        public void checkAfter(long delay){
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        @Override
        public void handleMessage(Message msg) {
            if(isDestory)
                return;
            // Example: a sighting at 3 s leaves foundCount at 1, and the check at 5 s drops it to
            // 0 and reschedules. With no sighting before 10 s, that check finds 0 and stops
            // tracking.
            if(foundCount > 0){
                foundCount--;
                checkAfter(5000);
            } else {
                Log.e(TAG, "out of range");
                stopScanAndReportLeaved();
            }
        }
    }
}
