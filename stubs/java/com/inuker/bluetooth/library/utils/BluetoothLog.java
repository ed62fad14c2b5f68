/*
 * Replacement of BluetoothKit's BluetoothLog, written from this app's calls: v(String) and w(String)
 * write to the Android log under one tag.
 */
package com.inuker.bluetooth.library.utils;

import android.util.Log;

public class BluetoothLog {

    private static final String TAG = "bluetooth";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
