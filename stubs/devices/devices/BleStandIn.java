// Stand-in base for the BLE devices that can't be had here (the e-bike, the heart-rate sensor),
// played over Robolectric's Bluetooth shadows: it advertises, and accepts a GATT connection,
// offering its service to discovery. Test source only; not part of the app.
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.UUID;

public abstract class BleStandIn {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** Signal strength at the phone, dBm. */
    public int rssi = -60;
    protected final BluetoothGattService service;
    protected BluetoothGatt gatt;
    protected BluetoothGattCallback app;

    protected BleStandIn(String address, String name, BluetoothGattService service) {
        this.service = service;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // The app's connectGatt reaches the device; it offers its service and, a moment later,
        // the link is up, as the shadow counts a connected link (so that a disconnect is reported).
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            app = shadowOf(g).getGattCallback();
            shadowOf(g).addDiscoverableService(service);
            onConnect(g);
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(address));
        });
    }

    protected void onConnect(BluetoothGatt g) {
    }

    /** Scans the phone starts from now on find this device. */
    public void advertise() {
        // The scan result carries no scan record and only the rssi at the time of this call, so
        // later changes to rssi never reach scans. A real device reports its current signal
        // strength in every advertisement.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, rssi, 0));
    }

    static BluetoothGattCharacteristic notifyingCharacteristic(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** Whether the app has switched notifications on, as a real device sees it in its CCCD. */
    static boolean notificationsOn(BluetoothGattCharacteristic c) {
        return Arrays.equals(c.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** Sends a notification of c with the value to the connected app. */
    void notifyApp(BluetoothGattCharacteristic c, byte[] value) {
        c.setValue(value);
        app.onCharacteristicChanged(gatt, c, value);
    }
}
