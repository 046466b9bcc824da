/*
 * Names the service UUID and the two characteristic UUIDs of the bike link. EbikeGattService
 * checks for the service through getServiceUUID, and the getters hand out the write and notify
 * UUIDs.
 */
package com.fenravio.ebikeapp3.ble.module;

import java.util.UUID;

/**
 * The UUIDs of the BLE module in the e-bike: one service with a characteristic the app writes
 * request frames to and one that notifies the replies.
 */
public class LaBestBleModuleConfig {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    /**
     * The instance getters return static constants, so every instance gives the same answers.
     */
    public UUID getServiceUUID() {
        return SERVICE_UUID;
    }

    public UUID getWriteChatacteristicUUID() {
        return WRITE_CHARACTERISTIC_UUID;
    }

    public UUID getNotifyChatacteristicUUID() {
        return NOTIFY_CHARACTERISTIC_UUID;
    }
}
