/*
 * Infers whether the bike is powered by watching for incoming e-bike data. Each received-data
 * event sets a flag, and a Handler tick every DELAY_TIMEMILLIS ms turns that flag into ON or OFF,
 * clears it and reschedules itself. A change between two ticks is written to the bulletin board.
 * Both register and startToDetectBikePowerStatus are needed for the loop to see data.
 */
package com.fenravio.ebikeapp3.ble;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenravio.ebikeapp3.ble.events.characteristic.changed.EbikeCommReceivedDataChangedEvent;
import com.fenravio.ebikeapp3.bulletinboard.BikePowerStatus.PowerStatus;
import com.fenravio.ebikeapp3.bulletinboard.BulletinBoard;
import com.squareup.otto.Subscribe;

public class BikePowerStatusChangedDetecter {
    private static final String TAG = "BikePowerStatusDetecter";
    /**
     * Polling period in ms; a bike that sends nothing for a whole 4000 ms window is reported OFF.
     */
    public static final int DELAY_TIMEMILLIS = 4000;
    private boolean hasReceivedSomething = false;
    private boolean stopDetectFlag = false;
    private DetectHandler mDetectHandler;
    private PowerStatus powerStatus;
    private PowerStatus lastPowerStatus;

    public BikePowerStatusChangedDetecter(){
        mDetectHandler = new DetectHandler();
        powerStatus = null;
        lastPowerStatus = null;
    }

    public void register(){
        BleEventBus.getInstance().register(this);
    }
    public void unregister(){
        BleEventBus.getInstance().unregister(this);
    }

    public void startToDetectBikePowerStatus() {
        // Scheduling before clearing the flag still works, since the tick runs later on the
        // Handler's thread and reads the flag then.
        mDetectHandler.detectDelay(DELAY_TIMEMILLIS);
        stopDetectFlag = false;
    }

    public void stopDetecting(){
        // The next tick returns without rescheduling, which ends the loop until detection is
        // started again.
        stopDetectFlag = true;
    }

    public class DetectHandler extends Handler{
        public DetectHandler(){
        }

        public void detectDelay(long delay){
            this.removeMessages(0);
            this.sendMessageDelayed(this.obtainMessage(0), delay);
        }


        @Override
        public void handleMessage(Message msg) {
            if(stopDetectFlag){
                return;
            }
            // the bike counts as powered on if any data arrived since the last check
            powerStatus = hasReceivedSomething? PowerStatus.ON : PowerStatus.OFF;
            // On the first tick there is no previous status, so it is seeded with the current one
            // and no change is reported.
            if(lastPowerStatus == null){
                lastPowerStatus = powerStatus;
            }
            // Example: data at 1 s gives ON at the 4 s tick; no data before the 8 s tick gives
            // OFF, so the change from ON to OFF is published.
            if(lastPowerStatus !=  powerStatus){
                onPowerStatusChange(lastPowerStatus, powerStatus);
            }
            hasReceivedSomething = false;
            lastPowerStatus = powerStatus;
            mDetectHandler.detectDelay(DELAY_TIMEMILLIS);
        }

    }

    private void onPowerStatusChange(PowerStatus lastStatus, PowerStatus currentStatus) {
        Log.d(TAG,"last = "+lastStatus +" now = "+ currentStatus);
        BulletinBoard.getInstance().getBikePowerStatus().setPowerStatus(currentStatus);
    }
    @Subscribe
    public void onEbikeCommReceivedDataChangedEvent(EbikeCommReceivedDataChangedEvent event){
        hasReceivedSomething = true;
    }
}
