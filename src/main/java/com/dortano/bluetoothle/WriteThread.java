/*
 * Blocks on ComManager's to-meter queue and hands each byte array to
 * SN_BluetoothLeConnection.sendBytes, whose result is ignored, one array at a time in queue order.
 */
package com.dortano.bluetoothle;

import com.dortano.communication.ComManager;

/** Sends the bytes queued with ComManager.write to the meter, until interrupted. */
class WriteThread extends Thread {
    final SN_BluetoothLeConnection connection;

    WriteThread(SN_BluetoothLeConnection connection) {
        super("SN_WriteThread");
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            // An interrupt during take throws, which ends the thread; this check catches one that
            // arrives between sends.
            while (!isInterrupted()) {
                connection.sendBytes(ComManager.takeWritten());
            }
        } catch (InterruptedException e) {
            // disconnect ends the thread.
        }
    }
}
