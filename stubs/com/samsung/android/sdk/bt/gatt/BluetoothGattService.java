/* Stand-in for a service of Samsung's BLE GATT SDK, a device stack not rebuilt here. */
package com.samsung.android.sdk.bt.gatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps characteristics in a list; lookup returns the first UUID match, or null.
 */
public class BluetoothGattService {

    private final UUID uuid;
    private final List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();

    public BluetoothGattService(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void addCharacteristic(BluetoothGattCharacteristic characteristic) {
        characteristics.add(characteristic);
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        return characteristics.stream().filter(characteristic -> characteristic.getUuid().equals(uuid))
                .findFirst().orElse(null);
    }
}
