/*
 * Stand-in for a characteristic of Samsung's BLE GATT SDK, a device stack that is not rebuilt here.
 * The same object stands on both ends of the link: what the app writes is kept in the written
 * values, where the meter's side sees it.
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

    /** The descriptor with the UUID, or null. */
    public BluetoothGattDescriptor getDescriptor(UUID uuid) {
        for (BluetoothGattDescriptor descriptor : descriptors) {
            if (descriptor.getUuid().equals(uuid)) {
                return descriptor;
            }
        }
        return null;
    }

    /** The meter's side: every value written over the link, oldest first. */
    public List<byte[]> getWrittenValues() {
        return writtenValues;
    }
}
