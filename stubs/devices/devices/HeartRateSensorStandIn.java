// Stand-in for a BLE heart-rate sensor (a device that can't be had here), played over
// Robolectric's Bluetooth shadows: it offers the standard Heart Rate service 0x180D and notifies
// Heart Rate Measurements 0x2A37 in the standard format. Test source only; not part of the app.
package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class HeartRateSensorStandIn extends BleStandIn {
    private final BluetoothGattCharacteristic mMeasurement;

    public HeartRateSensorStandIn(String address, String name) {
        super(address, name, new BluetoothGattService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY));
        mMeasurement = notifyingCharacteristic(UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"));
        service.addCharacteristic(mMeasurement);
    }

    /** One measurement: flags 0 (the rate as a UINT8), then the rate in bpm. */
    public void beat(int bpm) {
        if (notificationsOn(mMeasurement)) {
            notifyApp(mMeasurement, new byte[]{0, (byte) bpm});
        }
    }
}
