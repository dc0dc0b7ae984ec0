package com.dortano.bluetoothle;

import android.bluetooth.BluetoothProfile;

import com.samsung.android.sdk.bt.gatt.BluetoothGatt;

class GattServiceListener implements BluetoothProfile.ServiceListener {
    final GattClient gattClient;

    GattServiceListener(GattClient gattClient) {
        this.gattClient = gattClient;
    }

    @Override // android.bluetooth.BluetoothProfile.ServiceListener
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        // The proxy is the Samsung BluetoothGatt. The callback is registered at once so that GATT
        // events reach GattCallbackHandler.
        gattClient.gatt = (BluetoothGatt) proxy;
        gattClient.gatt.registerApp(gattClient.gattCallback);
    }

    @Override // android.bluetooth.BluetoothProfile.ServiceListener
    public void onServiceDisconnected(int profile) {
        // After this, every GATT call in GattClient fails until the proxy connects again.
        gattClient.gatt = null;
    }
}
