/*
 * Fills in SN_BluetoothLeConnection's bleService and bleDriver when the bound
 * SN_BluetoothLeService comes up, and clears both when it goes away, so both are null whenever the
 * service is not bound.
 */
package com.dortano.bluetoothle;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class BleServiceConnection implements ServiceConnection {
    final SN_BluetoothLeConnection connection;

    BleServiceConnection(SN_BluetoothLeConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds because onBind always returns a LocalBinder from the same process.
        connection.bleService = ((SN_BluetoothLeService.LocalBinder) service).getService();
        connection.bleDriver = connection.bleService.getBleDriver();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connection.bleService = null;
        connection.bleDriver = null;
    }
}
