/*
 * Owns one shared receiver, sender and power-status detector, all built when a lazily created
 * singleton is first requested. setupBleGattCommunication wires a connected GATT into them. It
 * turns on notifications for the configured notify characteristic, then gives the sender the GATT
 * and the configured write characteristic. Both UUIDs come from EbikeBleModuleConfigManager.
 */
package com.fenravio.ebikeapp3.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.fenravio.ebikeapp3.ble.module.EbikeBleModuleConfigManager;

import java.util.List;
import java.util.UUID;

public class BleCommunication {
    private static final String TAG = "BleCommManager";

    private BleCommReceiver mBleCommReceiver;
    private BleCommSender mBleCommSender;
    private BikePowerStatusChangedDetecter mBleCommBikePowerOffDetecter;
    private static BleCommunication mSingleInstance;
    private BleCommunication(){
        mBleCommSender = new BleCommSender();
        mBleCommReceiver = new BleCommReceiver();
        mBleCommBikePowerOffDetecter = new BikePowerStatusChangedDetecter();
    }

    /**
     * The instance and its three helpers are created on the first call and reused on every later
     * one.
     */
    public static BleCommunication getInstance(){
        if(mSingleInstance == null){
            mSingleInstance = new BleCommunication();
        }
        return mSingleInstance;
    }


    private BluetoothGattCharacteristic getWriteCharacteristic(BluetoothGatt gatt){
        return gatt.getService(EbikeBleModuleConfigManager.getConfigInstance().getServiceUUID()).
                getCharacteristic(EbikeBleModuleConfigManager.getConfigInstance().getWriteChatacteristicUUID());
    }

    private void setupNotificationCharacteristic(BluetoothGatt gatt){
        setCharacteristicNotification(gatt, EbikeBleModuleConfigManager.getConfigInstance().getServiceUUID(),
                EbikeBleModuleConfigManager.getConfigInstance().getNotifyChatacteristicUUID(), true);
    }

    /**
     * Enables or disables notifications locally, then writes the characteristic's first
     * descriptor: the standard enable value, or two zero bytes to disable. Returns false when the
     * characteristic has no descriptors, otherwise whether the descriptor write was started.
     */
    public boolean setCharacteristicNotification(BluetoothGatt gatt, UUID service, UUID characteristic, boolean enable) {
        BluetoothGattCharacteristic gattCharacteristic = gatt.getService(service).getCharacteristic(characteristic);
        gatt.setCharacteristicNotification(gattCharacteristic, enable);
        List<BluetoothGattDescriptor> descriptorList = gattCharacteristic.getDescriptors();
        if (descriptorList.size() > 0) {
            BluetoothGattDescriptor descriptor = descriptorList.get(0);
            byte[] value;
            if (enable) {
                value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            } else {
                value = new byte[]{0x00, 0x00};
            }
            descriptor.setValue(value);
            return gatt.writeDescriptor(descriptor);
        }
        return false;
    }

    public void setupBleGattCommunication(BluetoothGatt gatt) {
        setupNotificationCharacteristic(gatt);
        // Until the sender receives this characteristic, all of its queued and immediate writes
        // are skipped.
        BluetoothGattCharacteristic writeCharacteristic = getWriteCharacteristic(gatt);
        mBleCommSender.setBluetoothGatt(gatt);
        mBleCommSender.setWriteCharacteristic(writeCharacteristic);
    }

    public BleCommReceiver getBleCommReceiver() {
        return  mBleCommReceiver;
    }
    public BleCommSender getBleCommSender(){
        return mBleCommSender;
    }

    public BikePowerStatusChangedDetecter getBleCommBikePowerOffDetecter() {
        return mBleCommBikePowerOffDetecter;
    }
}
