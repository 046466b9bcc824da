/*
 * Polls the signal strength of the connected e-bike over Bluetooth GATT about once a second. The
 * Otto event bus delivers the discovered GATT connection and disconnects. A discovered comm
 * service stores the connection, sets readyToReadRssi and starts a self-repeating Handler message.
 * Each message reads RSSI only while the flag is set, then schedules the next one. onDestroy
 * unregisters, clears the flag and drops the pending message.
 */
package com.fenravio.ebikeapp3.service;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.fenravio.ebikeapp3.ble.BleEventBus;
import com.fenravio.ebikeapp3.ble.events.connection.state.EbikeGattConnectionStateChangedEvent;
import com.fenravio.ebikeapp3.ble.events.service.discovered.EbikeCommServiceDiscoveredEvent;

public class RssiReadService extends Service
{
    private static final String TAG = RssiReadService.class.getName();

    /**
     * Set on service discovery and cleared on disconnect or destroy; it gates the reads, not the
     * polling loop itself.
     */
    private boolean readyToReadRssi;
    private BluetoothGatt mGatt;

    /**
     * Delay in milliseconds between polls.
     */
    private long mDelayTime = 1000;
    /**
     * Built in the field initializer with the no-argument Handler constructor, so it uses the
     * looper of the thread creating the service.
     */
    private RssiReadHandler mRssiReadHandler = new RssiReadHandler();

    public static void startService(Context context)
    {
        Intent intent = new Intent(context, RssiReadService.class);
        context.startService(intent);
    }

    public static void stopService(Context context)
    {
        Intent intent = new Intent(context, RssiReadService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "onCreate");

        // Registration makes the two subscribe methods below receive bus events; it is undone in
        // onDestroy.
        BleEventBus.getInstance().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        BleEventBus.getInstance().unregister(this);

        readyToReadRssi = false;
        mRssiReadHandler.removeMessages(0);
    }

    @com.squareup.otto.Subscribe
    public void onEbikeGattConnectionStateChangedEvent(EbikeGattConnectionStateChangedEvent event)
    {
        int state = event.getmNewState();
        switch (state)
        {

            case BluetoothProfile.STATE_CONNECTING:

                break;
            case BluetoothProfile.STATE_CONNECTED:

                break;
            case BluetoothProfile.STATE_DISCONNECTING:

                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                // Only a disconnect changes state; the loop keeps ticking every second without
                // reading until a new discovery sets the flag again.
                readyToReadRssi = false;
                break;
        }
    }

    /**
     * We find the ebike gatt service is ready to comunicate at this moment
     * @param event ebike gatt service discovered event
     */
    @com.squareup.otto.Subscribe
    public void onEbikeCommServiceDiscoveredEvent(EbikeCommServiceDiscoveredEvent event) {
        Log.d(TAG, "onEbikeCommServiceDiscoveredEvent");
        // Keeps the GATT object from the event; each later tick calls readRemoteRssi on it.
        mGatt = event.getmGatt();
        readyToReadRssi = true;

        // A zero delay triggers the first read at once instead of waiting a full interval.
        mRssiReadHandler.sleep(0);
    }

    public class RssiReadHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (readyToReadRssi)
            {
                mGatt.readRemoteRssi();
            }
            // Reschedules even when not ready, so polling continues until onDestroy removes the
            // message.
            sleep(mDelayTime);
        }

        public void sleep(long delayMillis)
        {
            // Removing pending messages with what 0 first keeps at most one queued, so repeated
            // discovery events do not stack up parallel loops.
            this.removeMessages(0);
            this.sendMessageDelayed(this.obtainMessage(0), delayMillis);
        }
    }
}
