/*
 * Replacement of BluetoothKit's BleReadRssiResponse, written from this app's calls (DevManager.readRssi).
 * Called on the main thread; rssi is null when the read failed.
 */
package com.inuker.bluetooth.library.connect.response;

public interface BleReadRssiResponse {
    void onResponse(int code, Integer rssi);
}
