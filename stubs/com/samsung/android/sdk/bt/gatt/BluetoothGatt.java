/*
 * Stand-in for the GATT proxy of Samsung's BLE GATT SDK, a device stack not rebuilt here. It answers
 * through the callback on the main looper. The caller plays the meter with addRemoteDevice and
 * sendNotification.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BluetoothGatt implements BluetoothProfile {

    /** The meter's side. */
    private static final Map<String, List<BluetoothGattService>> remoteServices = new ConcurrentHashMap<>();
    private static final Map<String, BluetoothGatt> links = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothGattCallback callback;

    public static void addRemoteDevice(String address, BluetoothGattService... services) {
        remoteServices.put(address, Arrays.asList(services));
    }

    public static void sendNotification(String address, BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        BluetoothGatt gatt = links.get(address);
        if (gatt != null) {
            gatt.mainHandler.post(() -> gatt.callback.onCharacteristicChanged(characteristic));
        }
    }

    public boolean registerApp(BluetoothGattCallback callback) {
        this.callback = callback;
        return true;
    }

    /** False when no meter answers at the device's address. */
    public boolean connect(BluetoothDevice device, boolean autoConnect) {
        if (!remoteServices.containsKey(device.getAddress())) {
            return false;
        }
        links.put(device.getAddress(), this);
        mainHandler.post(() -> callback.onConnectionStateChange(device, 0, STATE_CONNECTED));
        return true;
    }

    public void cancelConnection(BluetoothDevice device) {
        links.remove(device.getAddress(), this);
        mainHandler.post(() -> callback.onConnectionStateChange(device, 0, STATE_DISCONNECTED));
    }

    public boolean discoverServices(BluetoothDevice device) {
        mainHandler.post(() -> callback.onServicesDiscovered(device, 0));
        return true;
    }

    public List<BluetoothGattService> getServices(BluetoothDevice device) {
        return remoteServices.getOrDefault(device.getAddress(), Collections.emptyList());
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        mainHandler.post(() -> callback.onCharacteristicRead(characteristic, 0));
        return true;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        characteristic.getWrittenValues().add(characteristic.getValue().clone());
        mainHandler.post(() -> callback.onCharacteristicWrite(characteristic, 0));
        return true;
    }

    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        return true;
    }

    public boolean readDescriptor(BluetoothGattDescriptor descriptor) {
        mainHandler.post(() -> callback.onDescriptorRead(descriptor, 0));
        return true;
    }

    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        mainHandler.post(() -> callback.onDescriptorWrite(descriptor, 0));
        return true;
    }

    /** Nothing calls these. */
    @Override
    public List<BluetoothDevice> getConnectedDevices() {
        // These throw here, where a BluetoothProfile answers with a device list or a connection
        // state.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getConnectionState(BluetoothDevice device) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onServiceConnected(IBinder service) {
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }
}
