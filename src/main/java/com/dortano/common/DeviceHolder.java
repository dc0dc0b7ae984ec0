package com.dortano.common;

import android.bluetooth.BluetoothDevice;

/**
 * The meter that is connected now, set when its link comes up.
 */
public class DeviceHolder {

    private static BluetoothDevice device = null;

    public static BluetoothDevice getDevice() {
        return device;
    }

    public static void setDevice(BluetoothDevice device) {
        DeviceHolder.device = device;
    }
}
