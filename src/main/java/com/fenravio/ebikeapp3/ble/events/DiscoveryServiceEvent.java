/*
 * Immutable event carrying one int status about GATT service discovery. GATT_DISCOVERING is the
 * only named status, and toString prints the raw number.
 */
package com.fenravio.ebikeapp3.ble.events;

public class DiscoveryServiceEvent {
    public static final int GATT_DISCOVERING = 0x0001;
    private final int mStatus;

    public DiscoveryServiceEvent(int status) {
        this.mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        return "DiscoveryServiceEvent{" +
                "mStatus=" + mStatus +
                '}';
    }
}
