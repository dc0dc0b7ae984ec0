/*
 * Enumerates the GATT stacks a characteristic may belong to.
 */
package com.dortano.bluetoothle;

public enum CharacteristicVendor {
    ANDROID,
    BROADCOM,
    SAMSUNG
}
