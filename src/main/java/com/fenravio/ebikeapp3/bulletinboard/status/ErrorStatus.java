/*
 * Keeps the error code and the protection bit field from each received packet. hasError is true
 * for any positive code. The protection flags are bits 0 to 3 of errorProtection: isOW reads bit
 * 0, isCU bit 1, isOCC bit 2 and isAFE bit 3. hasErrorProtection combines all four. Only
 * setErrorCode notifies observers.
 */
package com.fenravio.ebikeapp3.bulletinboard.status;

import com.fenravio.ebikeapp3.bulletinboard.ReceivedPacket;

import java.math.BigInteger;
import java.util.Observable;
import java.util.Observer;

public class ErrorStatus extends Observable implements Observer {
    private int errorCode;
    private int errorProtection;

    public void addDataSource(Observable observable) {
        observable.addObserver(this);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorProtection() {
        return errorProtection;
    }

    public boolean hasError() {
        // Zero and negative codes both count as no error, so -1 gives false.
        return errorCode > 0 ;
    }

    public boolean hasErrorProtection() {
        // The non-short-circuit | evaluates all four bit tests and is true if any of bits 0 to 3
        // is set; for example errorProtection 4 (binary 0100) gives true through isOCC. Bits above
        // 3 have no effect.
        return (isOW() | isCU()| isOCC() | isAFE());
    }

    /**
     * @return true if bit 3 of the error protection is set
     */
    public boolean isAFE() {
        return BigInteger.valueOf(errorProtection).testBit(3);
    }

    public boolean isCU() {
        return BigInteger.valueOf(errorProtection).testBit(1);
    }

    public boolean isOCC() {
        return BigInteger.valueOf(errorProtection).testBit(2);
    }

    public boolean isOW() {
        return BigInteger.valueOf(errorProtection).testBit(0);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        setChanged();
        notifyObservers();
    }

    public void setErrorProtection(int errorProtection) {
        // Unlike setErrorCode, this neither marks the object changed nor notifies observers.
        this.errorProtection = errorProtection;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ReceivedPacket) {
            ReceivedPacket packet = (ReceivedPacket) observable;
            // The protection bits are stored first, so observers, which run inside setErrorCode,
            // read this packet's bits.
            setErrorProtection(packet.getPacket().getErrorProtection());
            setErrorCode(packet.getPacket().getErrorCode());
        }
    }

}
