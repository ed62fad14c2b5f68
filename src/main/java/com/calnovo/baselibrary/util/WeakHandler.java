package com.calnovo.baselibrary.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler on the creating thread's looper whose queued messages hold the callback only weakly:
 * the callback is kept alive by this object, so once the owner (and this WeakHandler) is gone,
 * pending messages no longer keep it in memory and are dropped.
 */
public class WeakHandler {

    private final Handler.Callback mCallback;
    private final Handler mExec;

    public WeakHandler(Handler.Callback callback) {
        mCallback = callback;
        mExec = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(),
                new WeakCallback(new WeakReference<>(callback)));
    }

    public final boolean sendMessage(Message msg) {
        return mExec.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return mExec.sendEmptyMessage(what);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return mExec.sendMessageDelayed(msg, delayMillis);
    }

    public final void removeMessages(int what) {
        mExec.removeMessages(what);
    }

    public final void removeCallbacksAndMessages(Object token) {
        mExec.removeCallbacksAndMessages(token);
    }

    private static class WeakCallback implements Handler.Callback {
        private final WeakReference<Handler.Callback> ref;

        WeakCallback(WeakReference<Handler.Callback> ref) {
            this.ref = ref;
        }

        @Override
        public boolean handleMessage(Message msg) {
            Handler.Callback cb = ref.get();
            // A collected callback consumes the message so nothing else handles it.
            return cb == null || cb.handleMessage(msg);
        }
    }
}
