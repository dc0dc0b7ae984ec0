/*
 * Wraps a GATT stack service so that the app sees UUIDs and GattCharacteristicWrapper objects
 * instead of the stack's own types.
 */
package com.dortano.bluetoothle;

import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.util.UUID;

public class GattService {

    private final BluetoothGattService samsungService;

    public GattService(BluetoothGattService service) {
        this.samsungService = service;
    }

    public UUID getUuid() {
        return samsungService.getUuid();
    }

    /** Null when the service has none. */
    public GattCharacteristicWrapper getCharacteristic(UUID uuid) {
        BluetoothGattCharacteristic characteristic = samsungService.getCharacteristic(uuid);
        // Checked so that a missing UUID yields null rather than a wrapper around null; the tests
        // expect null when asked for the service's own UUID.
        if (characteristic == null) {
            return null;
        }
        // Each call makes a new wrapper around the same stack characteristic.
        return new GattCharacteristicWrapper(characteristic);
    }
}
