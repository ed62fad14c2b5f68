package com.norvorix.ecg.device;

import com.inuker.bluetooth.library.BluetoothClient;
import com.norvorix.ecg.MyApplication;

/**
 * Holds the one BluetoothClient of the process. It is made on the first call, which comes from
 * MyApplication.onCreate (through DevManager.getInstance) after the application instance is set.
 */
public class ClientManager {

    private static BluetoothClient mClient;

    public static BluetoothClient getClient() {
        if (mClient == null) {
            synchronized (ClientManager.class) {
                if (mClient == null) {
                    mClient = new BluetoothClient(MyApplication.getInstance());
                }
            }
        }
        return mClient;
    }
}
