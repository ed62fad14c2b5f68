/*
 * Animates rings that grow out from the centre and fade. start posts mTick, which advances mFrame
 * modulo FRAMES_PER_RING, invalidates and re-posts itself every FRAME_MS while mRunning is true.
 * onDraw draws RINGS circles spread evenly over the cycle. stop, also called on detach, clears
 * mRunning and removes the pending tick.
 */
package com.norvorix.ecg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings that grow from the centre and fade out, behind the live heart-rate figure. start() sets
 * them going; they stop when the view leaves the window.
 */
public class WhewView extends View {

    /**
     * 40 ms per frame is 25 frames a second, so one 60-frame ring cycle takes 2.4 s.
     */
    private static final long FRAME_MS = 40;
    private static final int RINGS = 3;
    // One ring takes this many frames to grow from the centre to the edge.
    private static final int FRAMES_PER_RING = 60;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mRunning;
    private int mFrame;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mRunning) {
                // Wraps from 59 back to 0, so the rings loop.
                mFrame = (mFrame + 1) % FRAMES_PER_RING;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public WhewView(Context context) {
        super(context);
        init();
    }

    public WhewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WhewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#519FFF"));
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            // Removes any queued tick so that at most one is pending.
            removeCallbacks(mTick);
            postDelayed(mTick, FRAME_MS);
        }
    }

    public void stop() {
        mRunning = false;
        removeCallbacks(mTick);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Rings stop at the shorter half-side, so they stay inside the view.
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < RINGS; i++) {
            // Each ring is offset by a third of the cycle. E.g. at frame 10 the rings are at
            // 10/60≈0.17, 30/60=0.5 and 50/60≈0.83.
            float progress = ((mFrame + i * FRAMES_PER_RING / (float) RINGS) % FRAMES_PER_RING) / FRAMES_PER_RING;
            // Alpha falls from 120 at the centre to 0 at the edge, e.g. 60 at progress 0.5.
            mPaint.setAlpha((int) (120 * (1 - progress)));
            canvas.drawCircle(cx, cy, maxRadius * progress, mPaint);
        }
    }
}
