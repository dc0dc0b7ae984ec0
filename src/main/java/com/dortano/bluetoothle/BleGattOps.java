package com.dortano.bluetoothle;

/**
 * The single GATT operations that SN_BluetoothLeService runs from its queue. Each returns whether
 * the operation was started; its end comes through GattCallbackHandler.
 */
public interface BleGattOps {

    boolean connectDevice(String address);

    boolean discoverServices(String address);

    boolean readCharacteristic(String address, GattCharacteristicWrapper characteristic);

    boolean writeCharacteristic(String address, GattCharacteristicWrapper characteristic);

    boolean enableNotification(String address, GattCharacteristicWrapper characteristic);
}
