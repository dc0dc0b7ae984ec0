/*
 * Implements the BLE driver on the Samsung GATT profile proxy. The constructor only requests that
 * proxy. GattServiceListener later stores it in gatt and registers gattCallback, so each direct
 * operation here needs that to have happened first. The enqueue methods never touch gatt: they
 * wrap the request in a BleCommand, submit it to bleService and return true at once. The direct
 * methods call gatt immediately and return its result. Devices are looked up from address strings
 * through the default adapter.
 */
package com.dortano.bluetoothle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

public class GattClient implements BleDriver, BleGattOps {
    SN_BluetoothLeService bleService;
    /**
     * Null until the profile proxy connects, and set back to null when it disconnects, both by
     * GattServiceListener. A direct operation called while it is null throws NullPointerException.
     */
    BluetoothGatt gatt;
    private BluetoothAdapter adapter;
    /**
     * Package-visible so that GattServiceListener can register this exact callback with the proxy
     * as soon as the proxy arrives.
     */
    final BluetoothGattCallback gattCallback = new GattCallbackHandler(this);
    private final BluetoothProfile.ServiceListener serviceListener = new GattServiceListener(this);

    public GattClient(SN_BluetoothLeService service) {
        this.bleService = service;
        adapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter, the service is shut down and no proxy is requested, so gatt
        // stays null. isAdapterEnabled is the only method here that checks adapter for null.
        if (adapter == null) {
            bleService.shutdown();
        } else {
            BluetoothGattAdapter.getProfileProxy(bleService, serviceListener, BluetoothProfile.GATT);
        }
    }

    @Override
    public boolean isAdapterEnabled() {
        if (adapter != null) {
            return adapter.isEnabled();
        }
        return false;
    }

    @Override
    public boolean connectDevice(String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        return gatt.connect(device, false);
    }

    @Override
    public void disconnectDevice(String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        gatt.cancelConnection(device);
    }

    @Override
    public ArrayList<GattService> getServices(String address) {
        ArrayList<GattService> list = new ArrayList<>();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        List<BluetoothGattService> samsungServices = gatt.getServices(device);
        for (BluetoothGattService bluetoothGattService : samsungServices) {
            GattService service = new GattService(bluetoothGattService);
            list.add(service);
        }
        return list;
    }

    @Override
    public boolean enqueueRead(String address, GattCharacteristicWrapper characteristic) {
        // True only means the command was handed to bleService. It says nothing about whether the
        // read later succeeds.
        bleService.submit(new BleCommand(BleOperation.READ_CHARACTERISTIC, address, characteristic));
        return true;
    }

    @Override
    public boolean discoverServices(String address) {
        return gatt.discoverServices(adapter.getRemoteDevice(address));
    }

    @Override
    public boolean readCharacteristic(String address, GattCharacteristicWrapper characteristic) {
        // The address is not used. The wrapper must have been built from a Samsung characteristic,
        // or a null characteristic is passed to gatt.
        return gatt.readCharacteristic(characteristic.getSamsungCharacteristic());
    }

    @Override
    public boolean enqueueNotification(String address, GattCharacteristicWrapper characteristic) {
        bleService.submit(new BleCommand(BleOperation.CHARACTERISTIC_NOTIFICATION, address, characteristic));
        return true;
    }

    @Override
    public boolean enableNotification(String address, GattCharacteristicWrapper characteristic) {
        BluetoothGattCharacteristic cs = characteristic.getSamsungCharacteristic();
        // Notification is first enabled locally. If that fails, the method stops before looking
        // for the descriptor.
        boolean result = gatt.setCharacteristicNotification(cs, true);
        if (!result) {
            return false;
        }
        BluetoothGattDescriptor descriptor = cs.getDescriptor(SN_BluetoothLeService.DESC_CCC);
        if (descriptor == null) {
            return false;
        }
        // Reaching here means the characteristic has a CCC descriptor. The result tells whether
        // the read of that descriptor was started, not whether notifications are active on the
        // device.
        return gatt.readDescriptor(descriptor);
    }

    @Override
    public boolean enqueueWrite(String address, GattCharacteristicWrapper characteristic, String log) {
        // The log argument is ignored. The command keeps the value now set on the characteristic.
        BleCommand command = new BleCommand(BleOperation.WRITE_CHARACTERISTIC, address, characteristic);
        // Needs the Samsung characteristic inside the wrapper. If the wrapper was built from
        // another stack, getSamsungCharacteristic returns null and this line throws
        // NullPointerException.
        command.value = characteristic.getSamsungCharacteristic().getValue();
        bleService.submit(command);
        return true;
    }

    @Override
    public boolean writeCharacteristic(String address, GattCharacteristicWrapper characteristic) {
        return gatt.writeCharacteristic(characteristic.getSamsungCharacteristic());
    }

    @Override
    public boolean enqueueConnect(String address) {
        // A connect command carries only the address, with no characteristic.
        bleService.submit(new BleCommand(BleOperation.CONNECT_GATT, address));
        return true;
    }

    @Override
    public boolean enqueueIndication(String address, GattCharacteristicWrapper characteristic) {
        // Indications are queued as their own operation type. Nothing in this class acts on that
        // type directly.
        bleService.submit(new BleCommand(BleOperation.CHARACTERISTIC_INDICATION, address, characteristic));
        return true;
    }
}
