/*
 * Observable holder for whether the bike is on or off; each set notifies observers, even when the
 * value is unchanged.
 */
package com.fenravio.ebikeapp3.bulletinboard;

import java.util.Observable;

public class BikePowerStatus extends Observable {
	
	public enum PowerStatus {
        OFF,
        ON
    }
	
	/**
	 * Null until the first setPowerStatus call.
	 */
	private PowerStatus powerStatus;
	
	public PowerStatus getPowerStatus() {
		return powerStatus;
	}
	
	public void setPowerStatus(PowerStatus powerStatus) {
		this.powerStatus = powerStatus;
		setChanged();
		notifyObservers();
	}

}
