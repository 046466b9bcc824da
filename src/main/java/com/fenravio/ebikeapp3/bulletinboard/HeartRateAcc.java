/*
 * Observable float named acc, 0 until set; every set notifies observers.
 */
package com.fenravio.ebikeapp3.bulletinboard;

import java.util.Observable;

public class HeartRateAcc extends Observable {
	
	private float acc;

	public void setAcc(float acc) {
		this.acc = acc;
		setChanged();
		notifyObservers();
	}
	
	public float getAcc() {
		return this.acc;
	}
	
}
