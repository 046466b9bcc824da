/*
 * Tracks the energy value from received packets and notifies its own observers only when that
 * value changes. Sources are attached with addDataSource, and a source that is not a
 * ReceivedPacket is logged as an error and ignored.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import android.util.Log;

import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;

import java.util.Observable;
import java.util.Observer;

public class EnergyStatus extends Observable implements Observer {

    private static final String TAG = "Energy";
    private int mEnergy = 0;

    public void addDataSource(Observable observable) {
        observable.addObserver(this);
    }

    public int getEnergy() {
        return mEnergy;
    }

    public void setEnergy(int energy) {

        // Equal values return early, so repeated readings send no notification; because mEnergy
        // starts at 0, a first reading of 0 is silent too.
        if(mEnergy == energy) return;
        mEnergy = energy;
        setChanged();
        notifyObservers();
    }

    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof ReceivedPacket)
        {
            int energy = ((ReceivedPacket)observable).getPacket().getEnergy();
            setEnergy(energy);
        }
        else
        {
            Log.e(TAG, "unknow observable");
        }
    }
}
