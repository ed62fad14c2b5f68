/*
 * Replacement of BluetoothKit's UUIDUtils, written from this app's calls: makeUUID(int) turns a
 * 16-bit GATT number into the full Bluetooth base UUID (0xBF02 -> 0000bf02-0000-1000-8000-00805f9b34fb).
 */
package com.inuker.bluetooth.library.utils;

import java.util.UUID;

public class UUIDUtils {

    private static final String UUID_FORMAT = "0000%04x-0000-1000-8000-00805f9b34fb";

    public static UUID makeUUID(int value) {
        return UUID.fromString(String.format(UUID_FORMAT, value & 0xffff));
    }
}
