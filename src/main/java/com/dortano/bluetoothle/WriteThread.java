package com.dortano.bluetoothle;

import com.dortano.communication.ComManager;

/** Sends the bytes queued with ComManager.write to the meter, until interrupted. */
class WriteThread extends Thread {
    final SN_BluetoothLeConnection connection;

    WriteThread(SN_BluetoothLeConnection mConnection) {
        super("SN_WriteThread");
        this.connection = mConnection;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                connection.sendBytes(ComManager.takeWritten());
            }
        } catch (InterruptedException e) {
            // disconnect ends the thread.
        }
    }
}
