/*
 * Replacement of BluetoothKit's BleConnectStatusListener, written from this app's calls: status 16
 * (0x10) = connected, 32 (0x20) = disconnected. Called on the main thread.
 */
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
