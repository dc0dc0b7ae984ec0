package com.dortano.bluetoothle;

/**
 * One GATT request in the queue of SN_BluetoothLeService. A connect has no characteristic.
 */
class BleCommand {
    final BleOperation operation;
    final String address;
    final GattCharacteristicWrapper characteristic;

    BleCommand(BleOperation operation, String address) {
        this(operation, address, null);
    }

    BleCommand(BleOperation operation, String address, GattCharacteristicWrapper characteristic) {
        this.operation = operation;
        this.address = address;
        this.characteristic = characteristic;
    }
}
