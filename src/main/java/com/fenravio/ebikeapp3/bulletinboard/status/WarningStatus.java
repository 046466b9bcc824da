/*
 * Stores the warning bit field from each received packet and notifies observers for every packet.
 * hasW01 to hasW04 test bits 0 to 3 and hasW09 tests bit 8, each through BigInteger.testBit.
 * hasWarning is true for any positive value.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;

import java.math.BigInteger;
import java.util.Observable;
import java.util.Observer;

public class WarningStatus extends Observable implements Observer {

    private int warningByte;

    public void addDataSource(Observable observable) {
        observable.addObserver(this);
    }

    public int getWarningByte() {
        return warningByte;
    }


    public boolean hasW01() {
        return BigInteger.valueOf(warningByte).testBit(0);
    }

    public boolean hasW02() {
        return BigInteger.valueOf(warningByte).testBit(1);
    }

    public boolean hasW03() {
        return BigInteger.valueOf(warningByte).testBit(2);
    }

    public boolean hasW04() {
        return BigInteger.valueOf(warningByte).testBit(3);
    }

    public boolean hasW09() {
        // For example, 256 sets only bit 8, so hasW09 and hasWarning are true while hasW01 to
        // hasW04 are false.
        return BigInteger.valueOf(warningByte).testBit(8);
    }

    public boolean hasWarning() {
        return warningByte > 0;
    }

    public void setWarningByte(int warningByte) {
        this.warningByte = warningByte;
        setChanged();
        notifyObservers();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ReceivedPacket) {
            setWarningByte(((ReceivedPacket) observable).getPacket().getWarningByte());
        }
    }
}
