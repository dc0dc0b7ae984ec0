package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.dortano.communication.ComManager;
import com.dortano.handler.MessageDispatcher;
import com.dortano.utils.LogUtil;

/**
 * Connection to a BLE device through SN_BluetoothLeService. Binds the service, forwards GATT
 * requests to the BLE driver and runs the read and write threads.
 */
@SuppressLint("NewApi")
public class SN_BluetoothLeConnection {

    public final static String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public final static String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    /**
     * This is static and shared by every caller, so the last Context passed to
     * getBlueToothBleConnection wins.
     */
    static Context context = null;

    static String deviceAddress = null;

    private Thread readThread = null, writeThread = null;

    boolean comStarted = false;

    private static GattCharacteristicWrapper readCharacteristic = null, writeCharacteristic = null;

    private static SN_BluetoothLeConnection instance = null;

    /* Prevents external instantiation */
    private SN_BluetoothLeConnection() {
        // Runs after the field initializers, so serviceConnection and receiver already exist here.
        bindService();
    }

    public static SN_BluetoothLeConnection getBlueToothBleConnection(Context context) {
        SN_BluetoothLeConnection.context = context;
        if (null == instance)
            instance = new SN_BluetoothLeConnection();
        return instance;
    }

    /**
     * Relies on context having been set by an earlier call with a Context. Otherwise bindService
     * gets a null context.
     */
    public static SN_BluetoothLeConnection getBlueToothBleConnection() {
        if (null == instance)
            instance = new SN_BluetoothLeConnection();
        return instance;
    }

    boolean connected = false;
    SN_BluetoothLeService bleService;
    BleDriver bleDriver;


    /**
     * @return The BLE driver used for the GATT operations.
     */
    public BleDriver getIBle() {
        return bleDriver;
    }

    /**
     * Private method to connect to the service from within the class.
     *
     * @return boolean whether the bind is successful or not
     */
    private boolean bindService() {

        Intent gattServiceIntent = new Intent(context, SN_BluetoothLeService.class);
        // The result only says the bind request was accepted. The service itself arrives later
        // through serviceConnection.
        boolean result = context.bindService(gattServiceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);
        if (!result) {
            LogUtil.log("SN_BluetoothLeConnection", "connect errer");
            return false;
        }

        return true;
    }

    /**
     * public method to register for the broadcast receiver for getting actions
     * from the BluetoothLeService.
     */
    public void initBleService() {
        // Registered on every connect. disconnect unregisters it only when bleDriver is non-null.
        context.registerReceiver(
                receiver, SN_BluetoothLeService.getIntentFilter());
    }

    // Broadcast Receiver
    private final BroadcastReceiver receiver = new GattBroadcastReceiver(this);

    // Connection to SN_BluetoothLeService
    private final ServiceConnection serviceConnection = new BleServiceConnection(this);

    /**
     * Connect to a BLE device with its Mac Address.
     * <p>
     * Registers the broadcast receiver and queues a GATT connect request.
     *
     * @param address address to connect
     * @return always true
     */
    public boolean connect(String address) {

        // Needs bleDriver to be set already. The connect is only queued, so returning true says
        // nothing about the link.
        deviceAddress = address;
        initBleService();
        bleDriver.enqueueConnect(deviceAddress);
        return true;
    }

    /**
     * Any exception, such as no write characteristic set yet, is turned into false. The
     * characteristic is static, so all callers share it.
     */
    final boolean sendBytes(byte[] byteAry) {
        try {
            writeCharacteristic.setValue(byteAry);
            bleDriver.enqueueWrite(deviceAddress, writeCharacteristic, "");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Tells whether com is open
     *
     * @return boolean com status.
     */
    public boolean isComRunning() {
        // True only when both threads exist, comStarted is set and ComManager reports the com as
        // open.
        if (!((readThread == null) || (writeThread == null) || !comStarted)) {
            return ComManager.isComOpen();
        }
        return false;
    }

    /**
     * Starts the read and write threads unless communication is already running,
     * then dispatches message 4105.
     */
    public void startCom() {
        // Calling this while communication is running starts no second pair of threads and does
        // not dispatch again.
        if (isComRunning()) return;
        comStarted = true;
        ComManager.openCom();
        readThread = new ReadThread(this);
        readThread.start();
        writeThread = new WriteThread(this);
        writeThread.start();
        MessageDispatcher.dispatch(4105);
    }

    /**
     * Disconnect from connected BLE device Cancel all the Threads from running
     */
    public void disconnect() {
        // The order is: close the com, stop both threads, then unregister the receiver and
        // disconnect the device. An exception anywhere is only logged, and connected then keeps
        // its old value.
        try {
            if (ComManager.isComOpen())
                ComManager.closeCom();

            if (comStarted) {
                comStarted = false;
            }
            if (null != readThread) {
                readThread.interrupt();
                readThread = null;
            }

            if (null != writeThread) {
                writeThread.interrupt();
                writeThread = null;
            }
            if (bleDriver != null) {
                context.unregisterReceiver(receiver);
                bleDriver.disconnectDevice(deviceAddress);
            }
            connected = false;
        } catch (Exception e) {
            LogUtil.log("SN_BluetoothLeConnection", "disconnect:" + e);
        }
    }

    /**
     * Marks the connection as closed.
     */
    public void close() {
        // Only clears the flag. The service stays bound and the receiver stays registered.
        if (null != context)
            connected = false;
    }

    /**
     * Gets the Mac Address connected.
     */
    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setWriteCharacteristic(GattCharacteristicWrapper writeCharacteristic) {
        SN_BluetoothLeConnection.writeCharacteristic = writeCharacteristic;
    }
}
