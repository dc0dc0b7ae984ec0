/*
 * Holds one GATT characteristic from the platform, Broadcom or Samsung Bluetooth stack, and
 * records which one in a vendor tag set by whichever constructor ran. Each constructor fills only
 * the field that matches its tag. setValue uses that tag to pass bytes to the matching object.
 * Package code such as GattClient uses the protected getters to get back the stack's own object
 * for its calls.
 */
package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;

@SuppressLint("NewApi")
public class GattCharacteristicWrapper {

    private BluetoothGattCharacteristic androidCharacteristic;
    private com.broadcom.bt.gatt.BluetoothGattCharacteristic broadcomCharacteristic;
    private com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic samsungCharacteristic;
    private String description;
    /**
     * Set once by a constructor and not changed by this class. setValue reads it to pick one of
     * the three fields, so the other two stay null unless a protected setter fills them.
     */
    private CharacteristicVendor vendor;

    public GattCharacteristicWrapper(BluetoothGattCharacteristic characteristic) {
        vendor = CharacteristicVendor.ANDROID;
        setAndroidCharacteristic(characteristic);
        // Only this constructor gives description a value.
        initUnknownDescription();
    }

    public GattCharacteristicWrapper(com.broadcom.bt.gatt.BluetoothGattCharacteristic characteristic) {
        vendor = CharacteristicVendor.BROADCOM;
        setBroadcomCharacteristic(characteristic);
    }

    public GattCharacteristicWrapper(com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic characteristic) {
        vendor = CharacteristicVendor.SAMSUNG;
        setSamsungCharacteristic(characteristic);
    }

    private void initUnknownDescription() {
        description = "Unknown characteristic";
    }

    protected BluetoothGattCharacteristic getAndroidCharacteristic() {
        return this.androidCharacteristic;
    }

    protected com.broadcom.bt.gatt.BluetoothGattCharacteristic getBroadcomCharacteristic() {
        return this.broadcomCharacteristic;
    }

    protected void setBroadcomCharacteristic(
            com.broadcom.bt.gatt.BluetoothGattCharacteristic broadcomCharacteristic
    ) {
        this.broadcomCharacteristic = broadcomCharacteristic;
    }

    /**
     * Returns the result of the chosen object's own setValue. The final false is reached only when
     * vendor matches none of the three tags, which none of the constructors shown here produce. If
     * the object for the tagged vendor is null, the call throws NullPointerException.
     */
    public boolean setValue(byte[] value) {
        if (vendor == CharacteristicVendor.ANDROID) {
            return getAndroidCharacteristic().setValue(value);
        }
        if (vendor == CharacteristicVendor.SAMSUNG) {
            return samsungCharacteristic.setValue(value);
        }
        if (vendor == CharacteristicVendor.BROADCOM) {
            return broadcomCharacteristic.setValue(value);
        }
        return false;
    }

    protected com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic getSamsungCharacteristic() {
        return this.samsungCharacteristic;
    }

    protected void setSamsungCharacteristic(
            com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic samsungCharacteristic
    ) {
        this.samsungCharacteristic = samsungCharacteristic;
    }

    protected void setAndroidCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.androidCharacteristic = characteristic;
    }
}
