/*
 * Holds the assist level, accepting only 0 to 3, and notifies through tryToChange. An immediate
 * change always notifies and then blocks the next three deferred changes. A deferred change
 * notifies once that block is used up. Packet updates always take the immediate path.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import android.util.Log;

import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;

import java.util.Observable;
import java.util.Observer;

public class LevelStatus extends Observable implements Observer {
    private static final String TAG = "Level";
    private int mLevel;
    /**
     * Number of deferred changes that will still be suppressed after the last immediate one.
     */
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
                // The new level is already stored by setLevel, so getLevel returns it even though
                // no notification is sent.
                --mBlockCount;
                Log.d(TAG, "BLACK");
            }
        }
    }

    public void addDataSource(Observable observable) {
        observable.addObserver(this);
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level, boolean isNotifyImmediately) {
        if(level > 3)
            return;
        if(level < 0)
            return;

        mLevel = level;
        tryToChange(isNotifyImmediately);
    }

    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof ReceivedPacket)
        {
            int level;
            ReceivedPacket packet = (ReceivedPacket)observable;
            // Smart mode maps to 15, which setLevel rejects as above 3, so a smart-mode packet
            // leaves mLevel unchanged and sends nothing.
            level = packet.getPacket().isSmartMode() ? 15 : packet.getPacket().getLevel();
            setLevel(level, true);
        }
        else
        {
            Log.e(TAG, "unknow observable");
        }
    }
}
