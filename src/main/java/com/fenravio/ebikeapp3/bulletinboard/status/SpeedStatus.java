/*
 * Holds the current speed in km from received packets, rejects values below 0 or above 999, and
 * notifies on every accepted value. It also listens to an EbikeBTStatus and records the connection
 * condition in mState, which is only logged here. MovingDistancePerStep updates are ignored, and
 * other sources are logged.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import android.util.Log;

import com.fenravio.ebikeapp3.bulletinboard.MovingDistancePerStep;
import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;

import java.util.Observable;
import java.util.Observer;

public class SpeedStatus extends Observable implements Observer {

    private static final String TAG = "Speed";
    /**
     * Stays DISCONNECT until the first EbikeBTStatus update arrives.
     */
    private EbikeBTStatus.Condition mState = EbikeBTStatus.Condition.DISCONNECT;
    private double mSpeedKm;
    private long mLastTime;

    public SpeedStatus() {
        mLastTime = System.currentTimeMillis();
    }

    public void addDataSource(Observable observable) {
        observable.addObserver(this);
    }

    public double getSpeedInKm() {
        return mSpeedKm;
    }

    public void setSpeed(double speed) {
        if (speed < 0)
            return;
        // Both bounds are inclusive: 0 and 999 are accepted, while -0.1 and 999.1 are dropped
        // without notifying.
        if (speed > 999)
            return;

        mSpeedKm = speed;

        setChanged();
        notifyObservers();
    }

    public String toString() {
        return "Speed in km  = " + mSpeedKm;
    }

    @Override
    public void update(Observable observable, Object data) {
        String info = "";

        if (observable instanceof ReceivedPacket) {
            setSpeed(((ReceivedPacket)observable).getPacket().getSpeed());
        } else if (observable instanceof MovingDistancePerStep) {
            // Distance updates are ignored here
        } else if (observable instanceof EbikeBTStatus) {
            mState = (((EbikeBTStatus)observable).getCondition());
            info += "SPEED : mState = " + this.mState;
            Log.d(TAG, info);
        } else {
            info += "unknow observable";
            Log.d(TAG, info);
        }
    }
}
