/*
 * Observable holder of the latest Android location. Each set notifies observers, such as the
 * per-step distance tracker wired by the bulletin board.
 */
package com.fenravio.ebikeapp3.bulletinboard;

import android.location.Location;

import java.util.Observable;

public class MyLocation extends Observable {
	
	private Location mMyLocation;
	
	public Location getLocation() {
		return this.mMyLocation;
	}
	
	public void setLocation(Location location) {
		this.mMyLocation = location;
		setChanged();
		notifyObservers();
	}

}
