/*
 * Replacement of BluetoothKit's BleNotifyResponse, written from this app's calls: onResponse(code) once
 * for the subscription (0 = success), then onNotify for each notification. Called on the main thread.
 */
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onResponse(int code);

    void onNotify(UUID service, UUID character, byte[] value);
}
