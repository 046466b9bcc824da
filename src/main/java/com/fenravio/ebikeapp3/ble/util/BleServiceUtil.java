/*
 * Builds the UUID that callers use to find the heart rate service.
 */
package com.fenravio.ebikeapp3.ble.util;

import java.util.UUID;

public class BleServiceUtil {

	public static UUID getHeartRateServiceUUID() {
		return UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	}

}
