/*
 * Turns GATT stack callbacks into service broadcasts, and calls commandDone when the running
 * queued command's callback arrives, which starts the next command. A connection change ends
 * CONNECT_GATT, and the read, write and descriptor-write callbacks end the other commands.
 * Notification setup takes two callbacks: onDescriptorRead writes the chosen value, and
 * onDescriptorWrite then frees the queue. Service discovery starts right after connect, outside
 * the queue, so its callback does not call commandDone.
 */
package com.dortano.bluetoothle;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.dortano.common.DeviceHolder;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;

/** Broadcasts the GATT events, and hands the end of each command back to the service's queue. */
class GattCallbackHandler extends BluetoothGattCallback {
    final GattClient gattClient;

    GattCallbackHandler(GattClient gattClient) {
        this.gattClient = gattClient;
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        SN_BluetoothLeService service = gattClient.bleService;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Kept so that broadcastData can tag later data with this address, since the data
            // callbacks carry no device.
            DeviceHolder.setDevice(device);
            service.broadcast(SN_BluetoothLeService.ACTION_GATT_CONNECTED, device.getAddress(), null);
            // Discovery is started directly, not queued, before commandDone lets the next command
            // run.
            gattClient.discoverServices(device.getAddress());
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            service.broadcast(SN_BluetoothLeService.ACTION_GATT_DISCONNECTED, device.getAddress(), null);
        }
        // Runs for any state change, so a connect that ends disconnected still frees the queue.
        service.commandDone();
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, int status) {
        gattClient.bleService.broadcast(
                SN_BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED, device.getAddress(), null);
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        broadcastData(characteristic);
        gattClient.bleService.commandDone();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        // Notifications are not answers to a command, so the queue is left alone.
        broadcastData(characteristic);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        // The status is not checked, so a failed write also moves the queue on.
        gattClient.bleService.commandDone();
    }

    /** Answers the CCC descriptor read of enableNotification by writing the value the command asked. */
    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
        // One callback serves both notification and indication commands, so the running command
        // decides which value is written.
        BleCommand command = gattClient.bleService.getCurrentCommand();
        descriptor.setValue(command.operation == BleOperation.CHARACTERISTIC_INDICATION
                ? android.bluetooth.BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // If the write cannot start, no onDescriptorWrite will follow, so the queue is freed here
        // to keep it from stalling.
        if (!gattClient.gatt.writeDescriptor(descriptor)) {
            gattClient.bleService.commandDone();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        gattClient.bleService.commandDone();
    }

    private void broadcastData(BluetoothGattCharacteristic characteristic) {
        // The address comes from DeviceHolder, so data is tagged with the meter whose link came up
        // last.
        gattClient.bleService.broadcast(SN_BluetoothLeService.ACTION_DATA_AVAILABLE,
                DeviceHolder.getDevice().getAddress(), characteristic.getValue());
    }
}
