/*
 * Stand-in for the GATT profile proxy of Samsung's BLE GATT SDK, a device stack that is not rebuilt
 * here. Each call answers later through the registered callback, posted to the main looper, with
 * what the meter's side holds. The meter's side is played by the caller: addRemoteDevice gives a
 * meter its services, and sendNotification sends a value from it.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothGatt implements BluetoothProfile {

    public static final int GATT_SUCCESS = 0;

    /** The meter's side: the services of each meter, and the proxy each meter is linked to. */
    private static final Map<String, List<BluetoothGattService>> remoteServices = new HashMap<>();
    private static final Map<String, BluetoothGatt> links = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BluetoothDevice> connectedDevices = new ArrayList<>();
    private BluetoothGattCallback callback;

    BluetoothGatt() {
    }

    public static synchronized void addRemoteDevice(String address, BluetoothGattService... services) {
        remoteServices.put(address, Arrays.asList(services));
    }

    /** The meter at the address sets the characteristic's value and notifies its linked proxy. */
    public static synchronized void sendNotification(String address, BluetoothGattCharacteristic characteristic,
                                                     byte[] value) {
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
        synchronized (BluetoothGatt.class) {
            if (!remoteServices.containsKey(device.getAddress())) {
                return false;
            }
            links.put(device.getAddress(), this);
        }
        connectedDevices.add(device);
        mainHandler.post(() -> callback.onConnectionStateChange(device, GATT_SUCCESS, STATE_CONNECTED));
        return true;
    }

    public void cancelConnection(BluetoothDevice device) {
        synchronized (BluetoothGatt.class) {
            links.remove(device.getAddress(), this);
        }
        connectedDevices.remove(device);
        mainHandler.post(() -> callback.onConnectionStateChange(device, GATT_SUCCESS, STATE_DISCONNECTED));
    }

    public boolean discoverServices(BluetoothDevice device) {
        mainHandler.post(() -> callback.onServicesDiscovered(device, GATT_SUCCESS));
        return true;
    }

    public List<BluetoothGattService> getServices(BluetoothDevice device) {
        synchronized (BluetoothGatt.class) {
            List<BluetoothGattService> services = remoteServices.get(device.getAddress());
            return services == null ? Collections.emptyList() : services;
        }
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        mainHandler.post(() -> callback.onCharacteristicRead(characteristic, GATT_SUCCESS));
        return true;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        characteristic.getWrittenValues().add(characteristic.getValue().clone());
        mainHandler.post(() -> callback.onCharacteristicWrite(characteristic, GATT_SUCCESS));
        return true;
    }

    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        return true;
    }

    public boolean readDescriptor(BluetoothGattDescriptor descriptor) {
        mainHandler.post(() -> callback.onDescriptorRead(descriptor, GATT_SUCCESS));
        return true;
    }

    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        mainHandler.post(() -> callback.onDescriptorWrite(descriptor, GATT_SUCCESS));
        return true;
    }

    @Override
    public List<BluetoothDevice> getConnectedDevices() {
        return new ArrayList<>(connectedDevices);
    }

    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
        List<BluetoothDevice> devices = new ArrayList<>();
        for (int state : states) {
            if (state == STATE_CONNECTED) {
                devices.addAll(connectedDevices);
            }
        }
        return devices;
    }

    @Override
    public int getConnectionState(BluetoothDevice device) {
        return connectedDevices.contains(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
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
