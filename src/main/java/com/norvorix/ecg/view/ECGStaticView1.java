package com.norvorix.ecg.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * {@link ECGStaticView}'s drawing, safe to feed from any thread: notifyData copies the samples and
 * hands them to the main thread, which adds them to the rows onDraw reads and redraws.
 */
public class ECGStaticView1 extends ECGStaticView {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ECGStaticView1(Context context) {
        super(context);
    }

    public ECGStaticView1(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ECGStaticView1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void notifyData(ArrayList<EcgWaveData> data) {
        final ArrayList<EcgWaveData> copy = new ArrayList<>(data);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.notifyData(copy);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ECGStaticView1.super.notifyData(copy);
                }
            });
        }
    }
}
