/*
 * Lists the raw GATT calls that SN_BluetoothLeService.start makes for each BleCommand; a false
 * result makes startNext drop that command and try the next one.
 */
package com.dortano.bluetoothle;

/** The GATT operations that SN_BluetoothLeService runs from its queue; each tells if it started. */
public interface BleGattOps {

    boolean connectDevice(String address);

    boolean discoverServices(String address);

    boolean readCharacteristic(String address, GattCharacteristicWrapper characteristic);

    boolean writeCharacteristic(String address, GattCharacteristicWrapper characteristic);

    boolean enableNotification(String address, GattCharacteristicWrapper characteristic);
}
