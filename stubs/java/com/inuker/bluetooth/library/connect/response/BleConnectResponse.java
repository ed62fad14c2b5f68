/*
 * Replacement of BluetoothKit's BleConnectResponse, written from this app's calls: code 0 is success;
 * the profile lists the device's GATT services. Called on the main thread.
 */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile profile);
}
