/*
 * Replacement of BluetoothKit's BleWriteResponse, written from this app's calls: code 0 once the device
 * took the write. Called on the main thread.
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
