/*
 * A Lollipop-level variant of the closing detector: a foreground started service scans with
 * BluetoothLeScanner for one address. On the first matching result, it connects to that device as
 * an e-bike and broadcasts a local closing event. startMe sends the address, and onStartCommand
 * checks that the default adapter exists and is enabled, then shows a channel-backed notification
 * and starts the scan plus a SCAN_PERIOD stop timer. onScanResult routes matches through onFound
 * to onDetectClosing, and isFound blocks repeats. The service ends on detection or when the timer
 * fires, and onDestroy stops both the scan and the timer.
 */
package com.fenravio.ebikeapp3.service;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.ble.BleCommHelper;
import com.fenravio.ebikeapp3.module.util.Averager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ClosingDetectServiceV21 extends Service {

    private static final String ACTION_TRACK_THIS_DEVICE = "action_track_this_device";
    private static final String NAME_BT_ADDRESS = "name_bt_address";
    private static final int ID_BEACON_TRACKING_NOTIFICATION = 2;
    private static final String TAG = "ClosingDetectServiceV21";
    public static final long SCAN_PERIOD = 60000;
    private BluetoothLeScanner mScanner;
    private String mAddress;
    private Handler mHandler;
    private String mText = "";
    private boolean isFound = false;
    private Averager mAverager = new Averager();
    /**
     * Only onScanResult acts. The batch and failure overrides just call the base class, so a
     * failed scan is not reported and the service ends only through the timer.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            if(device != null) {
                // mAddress is set in onStartCommand before startScan; devices are matched by exact
                // address string.
                if(mAddress.equals(device.getAddress())){

                    if(isFound)
                        return;
                    onFound(result.getRssi(), device);
                }
            }
        }
    };
    private double mOldRssi = 0d;

    /**
     * From API 26 a notification must name a channel, so the channel is prepared first; older
     * versions build without a channel id.
     */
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

    public ClosingDetectServiceV21() {
    }

    private void onDetectClosing(BluetoothDevice bluetoothDevice){
        Log.d(TAG, "onDetectClosing");
        stopScanning();
        isFound = true;
        stopSelf();
        BleCommHelper.connectToDevice(this, bluetoothDevice, BleCommHelper.DEVICE_TYPE.EBIKE);

        Intent i = new Intent("com.daonrfon.ebikeapp3.ACTION_ON_CLOSING");
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(i);
    }

    /**
     * Unlike ClosingDetectService, any sighting of the address counts: no RSSI samples are taken,
     * so closing is detected on the first match.
     */
    private void onFound(int rssi, BluetoothDevice bluetoothDevice){
        Log.d(TAG, "onFound");
        onDetectClosing(bluetoothDevice);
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

    /**
     * The channel id string is the same one LeavingDetectService uses, so both services post into
     * one channel.
     */
    private void startForeground(){
        final NotificationCompat.Builder builder = getNotificationBuilder(this, "com.fenravio.ebikeapp3", NotificationManager.IMPORTANCE_DEFAULT);
        builder.setOngoing(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.text_of_closing_detect_service))
                .setSmallIcon(R.drawable.ic_directions_bike_white_24dp);

        startForeground(ID_BEACON_TRACKING_NOTIFICATION, builder.build());
    }

    public static void startMe(Context context, String address) {
        final Intent i = new Intent(context, ClosingDetectServiceV21.class);
        i.setAction(ACTION_TRACK_THIS_DEVICE);
        i.putExtra(NAME_BT_ADDRESS, address);
        context.startService(i);
    }

    /**
     * The timer is posted before the scan, so the service still stops after SCAN_PERIOD (60 s)
     * when mScanner is null or startScan throws.
     */
    private void startScaning(){
        Log.d(TAG, "startScanning");
        // A scan started again drops the stop timer of the earlier start.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScanning();
                stopSelf();

            }
        }, SCAN_PERIOD);
        // getBluetoothLeScanner returns null when Bluetooth is off at onCreate; then no scan runs
        // and only the timer ends the service.
        if(mScanner != null) {

            try{
                mScanner.startScan(mScanCallback);
            }catch (IllegalStateException e){
                Log.e(TAG, Log.getStackTraceString(e));
            }

        }
    }

    private void stopScanning(){
        Log.d(TAG, "stopScanning");
        if(mScanner!= null){

            try{
                mScanner.stopScan(mScanCallback);
            }catch (IllegalStateException e){
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mScanner = bluetoothManager.getAdapter().getBluetoothLeScanner();
        mText = getString(R.string.text_of_closing_detect_service);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        stopScanning();
        // Removing the pending timer keeps its stopScanning and stopSelf from running after the
        // service is gone.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent.getAction().equals(ACTION_TRACK_THIS_DEVICE)){

            // A missing or disabled adapter returns before mAddress is read, so neither the
            // notification nor the scan starts.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothAdapter == null){
                return START_NOT_STICKY;
            }else {
                if (!bluetoothAdapter.isEnabled())
                    return START_NOT_STICKY;
            }

            mAddress = intent.getStringExtra(NAME_BT_ADDRESS);
            if(mAddress == null){
                return START_NOT_STICKY;
            }else {
                startForeground();
                startScaning();
                return START_NOT_STICKY;
            }
        }
        return START_NOT_STICKY;
    }
}
