/* Stand-in for a characteristic of Broadcom's BLE GATT API, which no registry serves: it keeps its value. */
package com.broadcom.bt.gatt;

public class BluetoothGattCharacteristic {

    private byte[] value;

    public byte[] getValue() {
        return value;
    }

    public boolean setValue(byte[] value) {
        this.value = value;
        return true;
    }
}
