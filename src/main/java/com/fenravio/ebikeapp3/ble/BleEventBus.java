/*
 * Provides one app-wide Otto event bus for low-level BLE events; ThreadEnforcer.ANY allows
 * registering and posting from any thread.
 */
package com.fenravio.ebikeapp3.ble;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BleEventBus extends Bus {

    public BleEventBus(ThreadEnforcer threadEnforcer) {
        super(threadEnforcer, "Indy-Ble-LowLevel");
    }

    private static BleEventBus ourInstance = new BleEventBus(ThreadEnforcer.ANY);

    public static BleEventBus getInstance() {
        return ourInstance;
    }
}
