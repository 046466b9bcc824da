/*
 * The heart-rate sensor link's state as an Observable. It starts at DISCONNECT, and every
 * setCondition notifies all observers.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import java.util.Observable;

/**
 * The Bluetooth link state, from DISCONNECT to SERVICE_DISCOVERED. Every set notifies.
 */
public class HRSensorBTStatus extends Observable {

    public enum Condition {
        DISCONNECT, CONNECTING, CONNECTED, SERVICE_DISCOVERED
    }

    private Condition mCondition = Condition.DISCONNECT;

    public Condition getCondition() {
        return mCondition;
    }

    public void setCondition(Condition condition) {
        mCondition = condition;
        // setChanged is called on every set, so observers are notified even when the condition is
        // unchanged.
        setChanged();
        notifyObservers();
    }
}
