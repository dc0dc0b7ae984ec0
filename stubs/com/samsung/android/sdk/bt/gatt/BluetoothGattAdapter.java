/* Stand-in for the adapter of Samsung's BLE GATT SDK, a device stack not rebuilt here. */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BluetoothGattAdapter {

    public static boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener,
                                          int profile) {
        BluetoothGatt gatt = new BluetoothGatt();
        new Handler(Looper.getMainLooper()).post(() -> listener.onServiceConnected(profile, gatt));
        return true;
    }
}
