/*
 * Tracks torque from received packets, keeping only values from 0 to 100 and notifying only when
 * the value changes. An out-of-range reading leaves the previous torque in place.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;

import java.util.Observable;
import java.util.Observer;

public class TorqueStatus extends Observable implements Observer {

    private int mTorque;

    public void addDataSource(Observable observable) {
        observable.addObserver(this);
    }

    public int getTorque() {
        return mTorque;
    }

    public void setTorque(int torque) {
        // mTorque starts at 0, so a first reading of 0 sends no notification.
        if(mTorque == torque)
            return;
        if(torque > 100)
            return;
        if(torque < 0)
            return;
        mTorque = torque;
        setChanged();
        notifyObservers();
    }

    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof ReceivedPacket)
        {
            int torque = ((ReceivedPacket)observable).getPacket().getTorque();
            setTorque(torque);
        }
    }
}
