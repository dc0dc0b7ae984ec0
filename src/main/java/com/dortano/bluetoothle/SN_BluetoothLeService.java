/*
 * A bound Android service that owns a GattClient and runs GATT work one command at a time: submit
 * appends a BleCommand, startNext pulls commands until one starts, and commandDone, called by
 * GattCallbackHandler, clears the finished command and starts the next. currentCommand stays
 * non-null while a started command waits for its callback, and all three methods synchronize on
 * the service. It also sends the broadcasts that GattBroadcastReceiver handles, with the address
 * and any data as extras.
 */
package com.dortano.bluetoothle;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/** Runs the GATT link one queued command at a time, and broadcasts what happens on it. */
public class SN_BluetoothLeService extends Service {

    /**
     * UUID of the Client Characteristic Configuration descriptor; the tests attach it to the
     * characteristics they notify on.
     */
    public static final UUID DESC_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final String ACTION_GATT_CONNECTED = "com.dortano.bluetoothle.CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.dortano.bluetoothle.DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.dortano.bluetoothle.DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.dortano.bluetoothle.DATA";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_ADDRESS = "address";

    /**
     * The same binder is handed out on every bind; BleServiceConnection casts it back to
     * LocalBinder to reach this instance.
     */
    private final IBinder binder = new LocalBinder();
    private final Queue<BleCommand> commands = new LinkedList<>();
    private BleCommand currentCommand = null;
    private GattClient gattClient;

    public class LocalBinder extends Binder {
        public SN_BluetoothLeService getService() {
            return SN_BluetoothLeService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Made once per service instance, so getBleDriver gives every client the same GattClient.
        gattClient = new GattClient(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public BleDriver getBleDriver() {
        return gattClient;
    }

    /**
     * Covers all four actions, for registering a GattBroadcastReceiver.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GATT_CONNECTED);
        filter.addAction(ACTION_GATT_DISCONNECTED);
        filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(ACTION_DATA_AVAILABLE);
        return filter;
    }

    void broadcast(String action, String address, byte[] data) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDRESS, address);
        // Null data is put as a null extra, and getByteArrayExtra then returns null.
        intent.putExtra(EXTRA_DATA, data);
        sendBroadcast(intent);
    }

    public synchronized void submit(BleCommand command) {
        commands.add(command);
        // Starts at once only when nothing is running; otherwise commandDone reaches it later.
        // Example: submit A starts A, submit B only queues B, and A's callback calls commandDone,
        // which starts B.
        if (currentCommand == null) {
            startNext();
        }
    }

    synchronized BleCommand getCurrentCommand() {
        return currentCommand;
    }

    /** Called when the callback of the running command arrives. */
    synchronized void commandDone() {
        // Cleared first so that an empty queue leaves the service idle and the next submit starts
        // at once.
        currentCommand = null;
        startNext();
    }

    /** Starts the next command; one that could not be started is dropped for the one after. */
    private void startNext() {
        // poll returns null on an empty queue, which leaves currentCommand null. Example: with
        // queue [X, Y], X fails to start and is dropped, then Y starts and stays current.
        while ((currentCommand = commands.poll()) != null && !start(currentCommand)) {
        }
    }

    /**
     * Runs under the caller's lock, since startNext is only called from the synchronized submit
     * and commandDone.
     */
    private boolean start(BleCommand command) {
        BleGattOps ops = gattClient;
        switch (command.operation) {
            case CONNECT_GATT:
                return ops.connectDevice(command.address);
            case READ_CHARACTERISTIC:
                return ops.readCharacteristic(command.address, command.characteristic);
            case WRITE_CHARACTERISTIC:
                // The command's value is set on the characteristic only now, so two queued writes
                // to one characteristic each send their own bytes.
                command.characteristic.setValue(command.value);
                return ops.writeCharacteristic(command.address, command.characteristic);
            default:
                // Every other operation, notification and indication alike, goes here;
                // GattCallbackHandler picks the descriptor value from the operation.
                return ops.enableNotification(command.address, command.characteristic);
        }
    }

    public void shutdown() {
        // stopSelf does not end the service while clients are still bound to it.
        stopSelf();
    }
}
