/*
 * Holds an on/off switch set by callers; setState notifies on every call, while clean turns it off
 * without notifying.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import java.util.Observable;

public class TrainingModeSwitchState extends Observable {

    private boolean isOn = false;

    public void clean() {
        isOn = false;
    }


    public boolean isOn() {
        return isOn;
    }

    public void setState(boolean on) {
        isOn = on;
        setChanged();
        notifyObservers();
    }
}
