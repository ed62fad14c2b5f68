package com.calnovo.baselibrary.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast helpers (the name is spelled this way by its callers). Safe to call from any thread: the
 * toast is shown on the main thread.
 */
public class ToastUitl {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** A short toast. */
    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, false);
    }

    /** A long toast in the middle of the screen. */
    public static void showToastCenterLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, true);
    }

    private static void show(final Context context, final String msg, final int duration, final boolean center) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
