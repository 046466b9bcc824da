/*
 * Holds an observable training-mode flag that starts false. setTrainingMode always notifies
 * observers, while clean resets the flag without notifying anyone.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import java.util.Observable;

public class TrainingModeStatus extends Observable {
	@SuppressWarnings("unused")
	private static final String TAG = "Mode";

	private boolean mIsTrainingMode;

	public TrainingModeStatus() {
		mIsTrainingMode = false;
	}

	public boolean isTrainingMode() {
		return mIsTrainingMode;
	}

	public void setTrainingMode(boolean trainingMode) {
		mIsTrainingMode = trainingMode;
		setChanged();
		notifyObservers();
	}

	public void clean() {
		mIsTrainingMode = false;
	}
}
