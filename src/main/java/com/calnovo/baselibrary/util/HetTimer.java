/*
 * Sends a REFRESH_PROGRESS_EVENT message to each given Handler every interval milliseconds from a
 * java.util.Timer thread, between startTimer and stopTimer; mTimerStart keeps a second start from
 * scheduling a second task.
 */
package com.calnovo.baselibrary.util;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class HetTimer {
    public final static int REFRESH_PROGRESS_EVENT = 0x100;
    private int what;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int mIntervalTime = 1000;
    /**
     * If the object is created with no handlers this is an empty array, so the timer runs but
     * sends nothing.
     */
    private Handler[] mHandler;
    private boolean mTimerStart = false;

    public HetTimer(int interval, Handler... handler) {
        this.mHandler = handler;
        this.what = REFRESH_PROGRESS_EVENT;
        this.mIntervalTime = interval;
        mTimer = new Timer();
    }

    public HetTimer(Handler... handler) {
        this.mHandler = handler;
        this.what = REFRESH_PROGRESS_EVENT;
        mTimer = new Timer();
    }

    public void startTimer() {
        if (mHandler != null && !this.mTimerStart) {
            // A cancelled TimerTask cannot be scheduled again, so each start makes a new one; the
            // first tick comes one interval after the start.
            mTimerTask = new MyTimerTask();
            mTimer.schedule(mTimerTask, mIntervalTime, mIntervalTime);
            mTimerStart = true;
        }
    }

    public void stopTimer() {
        if (mTimerStart) {
            this.mTimerStart = false;
            if (mTimerTask != null) {
                mTimerTask.cancel();
                for (Handler handler : mHandler) {
                    handler.removeMessages(REFRESH_PROGRESS_EVENT);
                }
                mTimerTask = null;
            }
        }
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mHandler != null) {
                for (Handler handler : mHandler) {
                    // Removing the pending message first keeps at most one tick queued per handler
                    // when its thread falls behind.
                    handler.removeMessages(what);
                    Message msg = handler.obtainMessage(what);
                    msg.sendToTarget();
                }
            }
        }
    }
}
