package com.dortano.bluetoothle;

import java.util.ArrayList;

/**
 * What the app uses of the BLE link: the adapter, the meter's services, and GATT requests that are
 * queued on SN_BluetoothLeService and answered through its broadcasts.
 */
public interface BleDriver {

    boolean isAdapterEnabled();

    ArrayList<GattService> getServices(String address);

    void disconnectDevice(String address);

    boolean enqueueConnect(String address);

    boolean enqueueRead(String address, GattCharacteristicWrapper characteristic);

    boolean enqueueWrite(String address, GattCharacteristicWrapper characteristic, String log);

    boolean enqueueNotification(String address, GattCharacteristicWrapper characteristic);

    boolean enqueueIndication(String address, GattCharacteristicWrapper characteristic);
}
