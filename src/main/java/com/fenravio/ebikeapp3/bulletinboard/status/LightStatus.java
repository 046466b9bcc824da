/*
 * Holds the light level from received packets and limits how often it notifies. Packet updates use
 * the deferred path: they notify only while no block is pending. A call with isNotifyImmediately
 * set notifies at once and blocks the next three deferred updates.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import android.util.Log;

import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;

import java.util.Observable;
import java.util.Observer;

public class LightStatus extends Observable implements Observer {

    private static final String TAG = "LightStatus";
    private int lightLevel;    private int mBlockCount = 0;

    private void tryToChange(boolean isNotifyImmediately) {

        if(isNotifyImmediately)
        {
            setChanged();
            notifyObservers();
            mBlockCount = 3;
        }
        else {
            // After an immediate set, mBlockCount is 3. The next three packets count it down to 0
            // without notifying, and the fourth notifies.
            if (mBlockCount <= 0) {
                setChanged();
                notifyObservers();
            } else {
                --mBlockCount;
                Log.d(TAG, "BLACK");
            }
        }
    }

    public void addDataSource(Observable observable) {
        observable.addObserver(this);
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public void setLightLevel(int lightLevel, boolean isNotifyImmediately) {
        // There is no range or equality check, so once the counter reaches zero every packet
        // notifies.
        this.lightLevel = lightLevel;
        tryToChange(isNotifyImmediately);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ReceivedPacket) {
            setLightLevel(((ReceivedPacket)observable).getPacket().getLightLevel(), false);
        }
    }
}
