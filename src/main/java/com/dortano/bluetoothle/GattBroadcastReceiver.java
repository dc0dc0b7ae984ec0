/*
 * Updates SN_BluetoothLeConnection.connected from the link broadcasts and pushes the EXTRA_DATA
 * bytes of data broadcasts onto ComManager's from-meter queue, where ReadThread takes them for the
 * app.
 */
package com.dortano.bluetoothle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortano.communication.ComManager;

/** The link state goes to SN_BluetoothLeConnection and the meter's data to ComManager. */
class GattBroadcastReceiver extends BroadcastReceiver {
    final SN_BluetoothLeConnection connection;

    GattBroadcastReceiver(SN_BluetoothLeConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A services-discovered broadcast matches none of the branches and is ignored here.
        String action = intent.getAction();
        if (SN_BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
            connection.connected = true;
        } else if (SN_BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
            connection.connected = false;
        } else if (SN_BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
            // The push does not block, since the queue is unbounded, so the main thread is never
            // held up by ReadThread.
            ComManager.received(intent.getByteArrayExtra(SN_BluetoothLeService.EXTRA_DATA));
        }
    }
}
