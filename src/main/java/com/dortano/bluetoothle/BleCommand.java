/*
 * Holds one queued GATT request: the operation, the target address and, for reads, writes and
 * notification setups, the characteristic that SN_BluetoothLeService.start hands to the matching
 * GATT call.
 */
package com.dortano.bluetoothle;

/** A GATT request in the queue of SN_BluetoothLeService. */
class BleCommand {
    final BleOperation operation;
    final String address;
    final GattCharacteristicWrapper characteristic;
    /** What a write sends, taken when it is queued. */
    byte[] value;

    /**
     * Leaves characteristic null, for operations such as CONNECT_GATT that take none.
     */
    BleCommand(BleOperation operation, String address) {
        this(operation, address, null);
    }

    BleCommand(BleOperation operation, String address, GattCharacteristicWrapper characteristic) {
        this.operation = operation;
        this.address = address;
        this.characteristic = characteristic;
    }
}
