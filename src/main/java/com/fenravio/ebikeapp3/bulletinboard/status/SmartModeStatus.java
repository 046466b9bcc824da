/*
 * Mirrors the smart-mode flag from received packets, with the same limiting as the light and level
 * holders. Packets take the deferred path and notify only once the block counter reaches zero. An
 * immediate set notifies at once and blocks the next three deferred updates.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import android.util.Log;

import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;

import java.util.Observable;
import java.util.Observer;

public class SmartModeStatus extends Observable implements Observer {

    private static final String TAG = "Mode";
    private boolean mIsSmartMode = false;
    private int mBlockCount = 0;

    private void tryToChange(boolean isNotifyImmediately) {

        if(isNotifyImmediately)
        {
            setChanged();
            notifyObservers();
            mBlockCount = 3;
        }
        else {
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

    /**
     * Resets the flag without notifying and leaves mBlockCount as it is.
     */
    public void clean() {
        mIsSmartMode = false;
    }

    public boolean isSmartMode() {
        return mIsSmartMode;
    }

    public void setSmartMode(boolean isSmartMode, boolean isNotifyImmediately) {
        // The flag is stored before tryToChange runs, so isSmartMode returns the latest packet's
        // flag even when observers were not told.
        this.mIsSmartMode = isSmartMode;
        tryToChange(isNotifyImmediately);
    }

    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof ReceivedPacket)
        {
            setSmartMode(((ReceivedPacket)observable).getPacket().isSmartMode(), false);
        }
        else
        {
            Log.e(TAG, "unknow observable");
        }
    }
}
