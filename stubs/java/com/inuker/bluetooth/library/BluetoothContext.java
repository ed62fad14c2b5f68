/*
 * Replacement of BluetoothKit's BluetoothContext, written from this app's calls:
 * MyApplication.onCreate calls BluetoothContext.set(this) before the first BluetoothClient is made.
 */
package com.inuker.bluetooth.library;

import android.content.Context;

public class BluetoothContext {

    private static Context sContext;

    public static void set(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context get() {
        return sContext;
    }
}
