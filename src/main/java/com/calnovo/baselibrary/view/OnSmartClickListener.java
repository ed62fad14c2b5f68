/*
 * Runs onSmartClick for a click only when at least two seconds have passed since the last accepted
 * click; subclasses implement onSmartClick, since onClick is final.
 */
package com.calnovo.baselibrary.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止多次点击View 监听
 */

public abstract class OnSmartClickListener implements View.OnClickListener {
    private long mLastClickTime = 0;

    private static final long CLICK_TIME_INTERVAL = 2000L;

    @Override
    public final void onClick(View v) {
        // Ignored clicks do not reset the timer: clicks at 0 ms and 1500 ms run once, and a click
        // at 2000 ms runs again.
        if (SystemClock.elapsedRealtime() - mLastClickTime < CLICK_TIME_INTERVAL) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        onSmartClick(v);
    }

    public abstract void onSmartClick(View view);
}
