/*
 * Holds the latest add-user-name result and notifies observers each time a new one is stored,
 * including null.
 */
package com.fenravio.ebikeapp3.bulletinboard;

import app.protocol.AddUserNameResult;

import java.util.Observable;

public class AddUserNameResultWrapper extends Observable {
	
	private AddUserNameResult result;

	public AddUserNameResult getResult() {
		return result;
	}

	public void setResult(AddUserNameResult result) {
		this.result = result;
		// setChanged must come first, or notifyObservers sends nothing.
		setChanged();
		notifyObservers();
	}

}
