/*
 * Runs as a foreground started service that scans with the legacy LE scan API for one Bluetooth
 * address. Once enough sightings show a strong enough signal, it connects to that device as an
 * e-bike and broadcasts a local closing event. startMe passes the address, and onStartCommand
 * reads it, shows the notification and starts the scan together with a stop timer. Scan callbacks
 * for the matching address go to onFound, which batches RSSI samples in mAverager and hands off to
 * onDetectClosing. The service stops itself on detection or when the SCAN_PERIOD timer fires, and
 * onDestroy stops the scan.
 */
package com.fenravio.ebikeapp3.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.fenravio.ebikeapp3.R;
import com.fenravio.ebikeapp3.ble.BleCommHelper;
import com.fenravio.ebikeapp3.module.util.Averager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ClosingDetectService extends Service {

    private static final String ACTION_TRACK_THIS_DEVICE = "action_track_this_device";
    private static final String NAME_BT_ADDRESS = "name_bt_address";
    private static final int ID_BEACON_TRACKING_NOTIFICATION = 2;
    private static final String TAG = "ClosingDetectService";
    /**
     * Scan duration in milliseconds: a scan that never detects closing ends after 60000 ms, one
     * minute.
     */
    public static final long SCAN_PERIOD = 60000;
    private String mAddress;
    private BluetoothAdapter mBluetoothAdapter;
    private Handler mHandler;
    private String mText = "";
    /**
     * Set once closing is detected; the scan callback then returns early, so later results for the
     * address do not repeat the connect and broadcast.
     */
    private boolean isFound = false;
    private Averager mAverager = new Averager();

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {

            if(bluetoothDevice != null){

                Log.e(TAG, "onDiscoveredDevice get a device = " + bluetoothDevice);

                // mAddress is set in onStartCommand before the scan starts; the match is an exact,
                // case-sensitive string comparison.
                if(mAddress.equals(bluetoothDevice.getAddress())){

                    if(isFound)
                        return;
                    onFound(rssi, bluetoothDevice);
                }

            }else{
                Log.e(TAG, "onDiscoveredDevice get a null device ");
            }
        }
    };

    private double mOldRssi = 0d;

    public ClosingDetectService() {
    }

    private Notification createNotification(String text){
        final Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_directions_bike_white_24dp);
        return builder.build();
    }

    /**
     * The scan is stopped and isFound set before anything else, so no further sighting repeats
     * this work; stopSelf only requests the stop, so the connect and broadcast below still run.
     */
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
     * Collects RSSI samples until mAverager holds three, and the next sighting evaluates their
     * average without adding its own value. Example: samples -80, -90 and -85 average to -85,
     * which is above -95, so closing is detected; an average of -97 instead clears the averager,
     * and the next three sightings start a new batch.
     */
    private void onFound(int rssi, BluetoothDevice bluetoothDevice){
        Log.d(TAG, "onFound");
        if(mAverager.getCount() < 3){
            mAverager.addSample(rssi);
            Log.d(TAG, "onFound addSample");
        }else{
            final double avgRssi = mAverager.getAvg();
            Log.d("TAG", "onFound avgRssi = " + avgRssi);
            if(mOldRssi == 0d){
                mOldRssi = avgRssi;
            }
            // The comparison is strict: an average of exactly -95 does not count as close.
            if(avgRssi > -95d){
               onDetectClosing(bluetoothDevice);
            }
            mOldRssi = avgRssi;
            mAverager.clear();
        }
    }

    private void startForeground(){
        startForeground(ID_BEACON_TRACKING_NOTIFICATION, createNotification(mText));
    }

    public static void startMe(Context context, String address) {
        final Intent i = new Intent(context, ClosingDetectService.class);
        i.setAction(ACTION_TRACK_THIS_DEVICE);
        i.putExtra(NAME_BT_ADDRESS, address);
        context.startService(i);
    }

    /**
     * The stop timer is posted on a Handler of the calling thread before the scan starts, so every
     * started scan ends within SCAN_PERIOD even if the device is never seen.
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
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    private void stopScanning(){
        Log.d(TAG, "stopScanning");
        if(mBluetoothAdapter!= null){
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Posts under the same id as the foreground notification, so it replaces that notification
     * rather than adding a second one.
     */
    private void updateNotification(String text){
        Log.d(TAG, "updateNotification text = " + text);
        final Notification n = createNotification(text);
        final NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(ID_BEACON_TRACKING_NOTIFICATION, n);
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
        mText = getString(R.string.text_of_closing_detect_service);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        stopScanning();
    }

    /**
     * Only the track action with a non-null address starts the notification and scan; other
     * actions or a missing address return at once. START_NOT_STICKY keeps the system from
     * recreating the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent.getAction().equals(ACTION_TRACK_THIS_DEVICE)){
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
