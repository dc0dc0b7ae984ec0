/*
 * Stand-in for a characteristic of Samsung's BLE GATT SDK, a device stack not rebuilt here. The same
 * object stands on both ends of the link.
 */
package com.samsung.android.sdk.bt.gatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothGattCharacteristic {

    private final UUID uuid;
    private final List<BluetoothGattDescriptor> descriptors = new ArrayList<>();
    private final List<byte[]> writtenValues = new ArrayList<>();
    private byte[] value;

    public BluetoothGattCharacteristic(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public byte[] getValue() {
        return value;
    }

    public boolean setValue(byte[] value) {
        this.value = value;
        return true;
    }

    public void addDescriptor(BluetoothGattDescriptor descriptor) {
        descriptors.add(descriptor);
    }

    public BluetoothGattDescriptor getDescriptor(UUID uuid) {
        return descriptors.stream().filter(descriptor -> descriptor.getUuid().equals(uuid)).findFirst().orElse(null);
    }

    /** The meter's side: every value written to it, oldest first. */
    public List<byte[]> getWrittenValues() {
        return writtenValues;
    }
}
