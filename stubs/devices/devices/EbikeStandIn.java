// Stand-in for the e-bike (a device that can't be had here), played over Robolectric's Bluetooth
// shadows: it offers the BLE module's service with the UUIDs of the app's config, answers each
// request frame the app writes with a reply frame built from its own state, and applies the level,
// light and smart-mode commands. Test source only; not part of the app.
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.fenravio.ebikeapp3.ble.module.EbikeBleModuleConfigManager;
import com.fenravio.ebikeapp3.ble.module.LaBestBleModuleConfig;

public class EbikeStandIn extends BleStandIn {
    private static final LaBestBleModuleConfig CONFIG = EbikeBleModuleConfigManager.getConfigInstance();

    public int speed = 253;          // 0.1 km/h
    public int energy = 3;           // battery bars
    public int light = 1;
    public int level = 2;
    public boolean smartMode = false;
    public int motorPower = 40;
    public long odometer = 12345;    // 0.1 km
    public int cadence = 60;
    public int humanPower = 120;     // W
    public int model = 8;            // ordinal of the product model: JF1
    public boolean hasSmartMode = true;
    public int maxLevel = 3;
    public int infoIndexes = 0x03FF; // a bit per display index the bike supports
    public boolean hasLight = true;
    /** Older models (TRB1 to CF1) know no product info; the app asks them for the first dashboard frame. */
    public boolean hasProductInfo = true;
    public int features = 0x01;      // tune init: bit 0, fitness
    public int assistPercent;
    public String ownerName = "";
    /** Off, the bike takes and answers nothing. */
    public boolean poweredOn = true;
    /** The frames the app has written, whether or not its link still carries them. */
    public int framesWritten;

    private final BluetoothGattCharacteristic mNotify;

    public EbikeStandIn(String address, String name) {
        super(address, name, new BluetoothGattService(CONFIG.getServiceUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        mNotify = notifyingCharacteristic(CONFIG.getNotifyChatacteristicUUID());
        service.addCharacteristic(mNotify);
        service.addCharacteristic(new BluetoothGattCharacteristic(CONFIG.getWriteChatacteristicUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    @Override
    protected void onConnect(BluetoothGatt g) {
        // Sits between the phone and the app's callback to see the frames the app writes.
        shadowOf(g).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    app.onConnectionStateChange(gatt, status, newState);
                    return;
                }
                // As on a phone, the disconnection comes back a moment later, and not to a closed link.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!shadowOf(gatt).isClosed()) app.onConnectionStateChange(gatt, status, newState);
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                app.onReadRemoteRssi(gatt, EbikeStandIn.this.rssi, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                framesWritten++;
                if (shadowOf(gatt).isClosed()) return; // the app has closed the link: nothing reaches the bike
                app.onCharacteristicWrite(gatt, c, status);
                byte[] reply = poweredOn ? answer(c.getValue()) : null;
                if (reply != null && notificationsOn(mNotify)) {
                    notifyApp(mNotify, reply);
                }
            }
        });
    }

    /** The reply to one frame (0x55, length, payload, 8-bit sum), or null for none. */
    private byte[] answer(byte[] f) {
        byte sum = 0;
        for (int i = 0; i < f.length - 1; i++) sum += f[i];
        if (f[0] != 0x55 || (f[1] & 0xFF) != f.length - 3 || sum != f[f.length - 1]) return null;
        int v = f.length > 4 ? f[3] & 0xFF : 0;
        switch (f[2]) {
            case 0x02: // dashboard
                return frame(0x02, speed >> 8, speed, light << 4 | energy, level << 4 | (smartMode ? 1 : 0), motorPower,
                        (int) (odometer >> 24), (int) (odometer >> 16), (int) (odometer >> 8), (int) odometer);
            case 0x08: // dashboard v2, with the datum of the display index asked for
                long datum = v == 1 ? odometer : v == 4 ? cadence : v == 7 ? humanPower : 0;
                return frame(0x08, speed >> 8, speed, light << 4 | energy, level << 4 | (smartMode ? 1 : 0), motorPower,
                        (int) (datum >> 24), (int) (datum >> 16), (int) (datum >> 8), (int) datum, v);
            case 0x09: // product info
                return hasProductInfo ? frame(0x09, hasSmartMode ? 1 : 0, maxLevel, infoIndexes, infoIndexes >> 8, hasLight ? 1 : 0) : null;
            case 0x47: // product model
                return frame(0x47, model);
            case 0x41: // tune init
                return frame(0x41, features, 0);
            case 0x21: // owner name
                String name = new String(f, 3, f.length - 4);
                boolean ok = name.length() <= 12;
                if (ok) ownerName = name;
                return frame(0x21, ok ? 1 : 0);
            case 0x43: // tune; the assist percent comes last, as the app sends it
                assistPercent = f[5] & 0xFF;
                return frame(0x43, 1);
            case 0x05: // the commands, as BleCommSender sends them: 5 level, 4 light, 6 smart mode
                level = v;
                return null;
            case 0x04:
                light = v;
                return null;
            case 0x06:
                smartMode = v == 1;
                return null;
        }
        return null;
    }

    private static byte[] frame(int... payload) {
        byte[] f = new byte[payload.length + 3];
        f[0] = 0x55;
        f[1] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) f[i + 2] = (byte) payload[i];
        for (int i = 0; i < f.length - 1; i++) f[f.length - 1] += f[i];
        return f;
    }
}
