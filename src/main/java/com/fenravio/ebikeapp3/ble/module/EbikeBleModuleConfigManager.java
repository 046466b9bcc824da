/*
 * Returns the same LaBestBleModuleConfig to every caller. It is created once, when the class
 * loads.
 */
package com.fenravio.ebikeapp3.ble.module;

/**
 * Hands out the config of the BLE module the e-bike carries.
 */
public class EbikeBleModuleConfigManager {
    private static LaBestBleModuleConfig sConfig = new LaBestBleModuleConfig();

    public static LaBestBleModuleConfig getConfigInstance() {
        return sConfig;
    }
}
