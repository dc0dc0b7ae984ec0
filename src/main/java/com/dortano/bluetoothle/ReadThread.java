/*
 * Takes byte arrays from ComManager's from-meter queue, blocking while it is empty, and posts each
 * one to the app's handler with the bytes as the message obj.
 */
package com.dortano.bluetoothle;

import com.dortano.communication.ComManager;
import com.dortano.handler.MessageDispatcher;

/** Dispatches what the meter sent to the app as message 4106, until interrupted. */
class ReadThread extends Thread {

    ReadThread(SN_BluetoothLeConnection connection) {
        super("SN_ReadThread");
    }

    @Override
    public void run() {
        try {
            // An interrupt during take throws InterruptedException and ends the loop; the check
            // here catches one that arrives between takes.
            while (!isInterrupted()) {
                MessageDispatcher.dispatch(4106, ComManager.takeReceived());
            }
        } catch (InterruptedException e) {
            // disconnect ends the thread.
        }
    }
}
