/*
 * Mirrors the fitness-mode flag carried by received packets and notifies observers only when the
 * flag flips. Sources that are not packets are logged and ignored.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import android.util.Log;

import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;

import java.util.Observable;
import java.util.Observer;

public class FitnessModeStatus extends Observable implements Observer
{
    private static final String TAG = "FitnessModeStatus";
    private boolean isFitnessMode = false;

    public void addDataSource(Observable observable)
    {
        observable.addObserver(this);
    }

    public void clean()
    {
        // Resets the flag without notifying, so observers keep the old state until a later
        // setFitnessMode call changes it.
        isFitnessMode = false;
    }

    public boolean isFitnessMode()
    {
        return isFitnessMode;
    }

    public void setFitnessMode(boolean isFitnessMode)
    {
        // Equal values return early, so a run of packets with the same flag produces no
        // notifications.
        if (isFitnessMode == this.isFitnessMode)
            return;

        this.isFitnessMode = isFitnessMode;
        setChanged();
        notifyObservers();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        if (observable instanceof ReceivedPacket)
        {
            setFitnessMode(((ReceivedPacket) observable).getPacket().isFitnessMode());
        }
        else
            Log.e(TAG, "unknown observable");
    }
}
