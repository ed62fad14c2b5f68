/*
 * Reports whether the device currently has an active, connected network, with false when the
 * connectivity service is unavailable.
 */
package com.norvorix.ecg.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetUtil {

    /** True when a network is connected right now. */
    public static boolean isNetworkAvailable(Context context) {
        // Uses the application context, so the caller's activity is not held by the service
        // lookup.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
