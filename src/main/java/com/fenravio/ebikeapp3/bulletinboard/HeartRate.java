/*
 * Observable heart rate that is 0 until first set and notifies observers on every set.
 */
package com.fenravio.ebikeapp3.bulletinboard;

import java.util.Observable;

public class HeartRate extends Observable {
    private float heartRate;

    public void setHeartRate(float heartRate){
        this.heartRate = heartRate;
        setChanged();
        notifyObservers();
    }
    public float getHeartRate(){return heartRate;}
}
