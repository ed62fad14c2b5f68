/*
 * Replacement of BluetoothKit's BluetoothStateListener, written from this app's calls: told true when
 * the phone's Bluetooth turns on, false when it turns off. Called on the main thread.
 */
package com.inuker.bluetooth.library.connect.listener;

public abstract class BluetoothStateListener {
    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
