package com.calnovo.baselibrary.util;

import android.util.Log;

/**
 * Log wrappers that accept a null message.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
