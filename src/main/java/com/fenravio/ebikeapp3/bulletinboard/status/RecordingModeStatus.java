/*
 * Holds a recording flag set by callers rather than by packets; setRecording always notifies,
 * while clean resets the flag without notifying.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import java.util.Observable;

public class RecordingModeStatus extends Observable
{

    private boolean isRecording = false;


    public void clean() {
        isRecording = false;
    }


    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
        setChanged();
        notifyObservers();
    }
}
