/*
 * Declares what the app calls on the BLE link: adapter state, the discovered services, disconnect,
 * and enqueue methods whose requests join the same single queue.
 */
package com.dortano.bluetoothle;

import java.util.ArrayList;

/** What getIBle() hands the app. Requests are queued on SN_BluetoothLeService. */
public interface BleDriver {

    boolean isAdapterEnabled();

    ArrayList<GattService> getServices(String address);

    void disconnectDevice(String address);

    /**
     * A connect waits in the queue like any read or write, so it starts only after earlier
     * commands have finished.
     */
    boolean enqueueConnect(String address);

    boolean enqueueRead(String address, GattCharacteristicWrapper characteristic);

    boolean enqueueWrite(String address, GattCharacteristicWrapper characteristic, String log);

    boolean enqueueNotification(String address, GattCharacteristicWrapper characteristic);

    boolean enqueueIndication(String address, GattCharacteristicWrapper characteristic);
}
