/*
 * Holds the display type the user has chosen, which is ODO until set. Every set notifies
 * observers, including a repeated or null value.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import app.protocol.DisplayType;

import java.util.Observable;

public class UserWantInfoIndex extends Observable {

    private static final String TAG = "UserWantInfoIndex";
    private DisplayType userWantInfoIndex = DisplayType.ODO;

    public DisplayType getUserWantInfoIndex() {
        return userWantInfoIndex;
    }

    public void setUserWantInfoIndex(DisplayType info_index) {

        this.userWantInfoIndex = info_index;
        setChanged();
        notifyObservers();
    }
}
