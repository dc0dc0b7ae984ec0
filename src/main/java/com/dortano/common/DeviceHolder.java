/*
 * A static slot that GattCallbackHandler sets on connect, read when data is broadcast and when an
 * upload starts; it is null before any link has come up.
 */
package com.dortano.common;

import android.bluetooth.BluetoothDevice;

/** The meter whose link came up last. */
public class DeviceHolder {

    private static BluetoothDevice device = null;

    public static BluetoothDevice getDevice() {
        return device;
    }

    public static void setDevice(BluetoothDevice device) {
        DeviceHolder.device = device;
    }
}
