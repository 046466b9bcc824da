/*
 * Tracks motor power from received packets and notifies observers only when it changes to a
 * non-negative value. A negative reading is dropped and the previous value kept. Sources that are
 * not packets are logged.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import android.util.Log;

import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;

import java.util.Observable;
import java.util.Observer;

public class MotorPowerStatus extends Observable implements Observer {

    private static final String TAG = "MotorPower";
    private int mMotorPower;

    public void addDataSource(Observable observable) {
        observable.addObserver(this);
    }

    public int getMotorPower() {
        return mMotorPower;
    }

    public void setMotorPower(int motorPower) {
        // mMotorPower starts at 0, so a first reading of 0 sends no notification.
        if(mMotorPower == motorPower)
            return;
        if(motorPower < 0)
            return;
        mMotorPower = motorPower;
        setChanged();
        notifyObservers();
    }

    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof ReceivedPacket)
        {
            int power = ((ReceivedPacket)observable).getPacket().getMotorPower();
            setMotorPower(power);
        }
        else
        {
            Log.e(TAG, "unknow observable");
        }
    }
}
