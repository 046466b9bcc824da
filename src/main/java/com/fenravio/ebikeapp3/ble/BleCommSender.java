/*
 * Writes commands to the e-bike's write characteristic. scheduleSendBytes queues each write at
 * least MINIMUM_INTERVAL ms after the previous one, and commands, the model query and the routine
 * Sender loop all use it, while sendBytesNow writes at once on a new thread. The Sender handler,
 * started after service discovery, requests dashboard data every QUERT_DELAY ms until stopSending.
 * Queued writes do nothing until setWriteCharacteristic has supplied a characteristic.
 */
package com.fenravio.ebikeapp3.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.fenravio.ebikeapp3.bulletinboard.status.EbikeBTStatus;
import com.fenravio.ebikeapp3.service.TrainingModeService;

import app.protocol.DisplayType;
import app.protocol.PacketEncoder;

public class BleCommSender {
    private static final String TAG = "BleCommSender";
    public static final int WHAT_LEVEL = 0;
    public static final int WHAT_LIGHT = 1;
    public static final int WHAT_SMART_MODE = 2;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private boolean isRoutineSendEnable = false;
    private Sender mSender = new Sender();
    /**
     * mBaseTime and mCount give the next slot: base plus count times MINIMUM_INTERVAL, in uptime
     * milliseconds.
     */
    private long mBaseTime;
    private long mScheduleTime;
    private Handler mSendingScheduler;
    private int mCount;
    private static final int QUERT_DELAY = 500;
    private static final int MINIMUM_INTERVAL = 200;
    private static final int VALIDATE_DELAY = 2000;
    private static final boolean DEBUG = false;
    public BleCommSender(){
        mSendingScheduler = new Handler();
        mBaseTime = 0;
        mCount = 0;
    }

    // queued writes are spaced at least MINIMUM_INTERVAL ms apart
    public synchronized void scheduleSendBytes(byte[] bytes){
        long now = SystemClock.uptimeMillis();
        mScheduleTime = mBaseTime + mCount*MINIMUM_INTERVAL;
        // Example: base 1000 and count 2 give slot 1400, so at now 1300 the write runs at 1400 and
        // count becomes 3. At now 2000 slot 1600 has passed, so base becomes 2000 and count 0; the
        // write, posted at 1600, runs as soon as possible, and the next call gets slot 2200.
        if(mScheduleTime < now){
            mCount = 0;
            mBaseTime = SystemClock.uptimeMillis();
        }
        mSendingScheduler.postAtTime(new SendMsgRunnable(bytes), mScheduleTime);
        mCount++;
    }

    public void sendBytesNow(byte[] bytes){
        // Bypasses the spacing queue, so this write may land between scheduled ones.
        new Thread(new SendMsgRunnable(bytes)).start();
    }

    public class SendMsgRunnable implements Runnable{
        private byte[] bytes;
        public SendMsgRunnable(byte[] bytes){
            this.bytes = bytes;
        }

        @Override
        public void run() {
            // Nothing is written until setupBleGattCommunication has supplied the characteristic.
            if(mWriteCharacteristic != null) {
                mWriteCharacteristic.setValue(bytes);
                mGatt.writeCharacteristic(mWriteCharacteristic);
            }
        }
    }
    public void sendCommand(int whatCommand, int value) {
        switch (whatCommand){
            case BleCommSender.WHAT_LEVEL:
                byte[] bytes = PacketEncoder.encodeLevel(value);
                scheduleSendBytes(bytes);
                break;
            case BleCommSender.WHAT_LIGHT:
                bytes = PacketEncoder.encodeLight(value);
                scheduleSendBytes(bytes);
                break;
            case BleCommSender.WHAT_SMART_MODE:
                // Only 1 turns smart mode on; any other value turns it off. Unknown command codes
                // send nothing.
                boolean flag = value == 1 ? true : false;
                bytes = PacketEncoder.encodeFlag(flag);
                scheduleSendBytes(bytes);
                break;
            default:
        }
    }

    public void startToSendRepeatedlyIfServiceDiscovered(){
        // Routine polling starts only once services are discovered; otherwise this call does
        // nothing.
        if( BulletinBoard.getInstance().getEbikeBTStatus().getCondition() == EbikeBTStatus.Condition.SERVICE_DISCOVERED) {
            isRoutineSendEnable = true;
            mSender.sleep(0);
        }
    }

    public void stopSending(){
        // The loop ends at its next tick, since handleMessage neither sends nor reschedules while
        // the flag is false.
        isRoutineSendEnable = false;
    }

    public void sendQueryBikeModelAndInfoCommand() {
        Log.d(TAG,"sendQueryBikeModelAndInfoCommand");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 600 ms off the calling thread, then queues the model request and the
                    // product info request, which go out MINIMUM_INTERVAL apart.
                    Thread.sleep(QUERT_DELAY+100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                byte[] bytes = PacketEncoder.encodeModelRequest();
                scheduleSendBytes(bytes);
                bytes = PacketEncoder.encodeProductInfoRequest();
                scheduleSendBytes(bytes);

            }
        }).start();
    }

    public class Sender extends Handler {
        public boolean selector = true;
        private Sender(){
        }

        // alternates between human input power and RPM on each call
        private int changeExtendInfo(){
            int result = 0xFF;
            if(selector){
                result = DisplayType.HUMAN_INPUT_POWER.getCode();
                selector = false;
            }else{
                result =  DisplayType.RPM.getCode();
                selector = true;
             }
            return result;
        }

        public void sleep(long delay){
            // Removing the pending message first keeps at most one tick queued, so the repeated
            // sleep calls in handleMessage reschedule rather than stack.
            this.removeMessages(0);
            this.sendMessageDelayed(this.obtainMessage(0), delay);

        }

        @Override
        public void handleMessage(Message msg) {
            byte[] bytes;
            if(isRoutineSendEnable){
                // Newer-protocol bikes get a V2 request for the user's chosen info. While
                // recording they also get an alternating power or RPM request, and during training
                // with heart-rate control V2 a power request. Older bikes get one dashboard
                // request per tick.
                if(BulletinBoard.getInstance().getBikeInfo().doesSupportedNewProtocal()){
                    int index = BulletinBoard.getInstance().getUserWantInfoIndex().getUserWantInfoIndex().getCode();
                    bytes = PacketEncoder.encodeDashboardV2Request(index);
                    scheduleSendBytes(bytes);
                    sleep(QUERT_DELAY);
                    if(BulletinBoard.getInstance().getRecordingModeStatus().isRecording()){
                        index = changeExtendInfo();
                        bytes = PacketEncoder.encodeDashboardV2Request(index);
                        scheduleSendBytes(bytes);
                        sleep(QUERT_DELAY);
                    }
                    // Returning here keeps the loop running, because sleep has already queued the
                    // next tick.
                    if(!TrainingModeService.isTrainingModeStarted() || !BulletinBoard.getInstance().isSupportHeartRateControlV2()){
                        return;
                    }else {
                        index = DisplayType.HUMAN_INPUT_POWER.getCode();
                        bytes = PacketEncoder.encodeDashboardV2Request(index);
                        scheduleSendBytes(bytes);
                    }
                }else{
                    bytes = PacketEncoder.encodeDashboardRequest();
                    scheduleSendBytes(bytes);
                }
                sleep(QUERT_DELAY);

            }

        }

    }

    public void setBluetoothGatt(BluetoothGatt gatt) {
        mGatt = gatt;
    }

    public void setWriteCharacteristic(BluetoothGattCharacteristic writeCharacteristic) {
        mWriteCharacteristic = writeCharacteristic;
    }

}
