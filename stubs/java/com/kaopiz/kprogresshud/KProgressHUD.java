// Replacement of KProgressHUD's KProgressHUD, written from this app's calls: create(Context),
// Style.SPIN_INDETERMINATE, setStyle, setLabel, setCancellable, setAnimationSpeed, setWindowColor,
// setDimAmount, show, dismiss.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A modal progress box in the middle of the screen: a spinning wheel over a label, on a rounded
 * box of the window colour, with the screen behind dimmed by the dim amount.
 */
public class KProgressHUD {

    /**
     * Only the indeterminate spinner exists in this stub, unlike KProgressHUD, which also offers
     * determinate pie, annular and bar styles; buildContent always draws the spinner, whatever
     * mStyle holds.
     */
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context mContext;
    private Style mStyle = Style.SPIN_INDETERMINATE;
    private String mLabel;
    private boolean mCancellable = true;
    private int mAnimationSpeed = 1;
    private int mWindowColor = Color.parseColor("#B0000000");
    private float mDimAmount = 0f;
    private Dialog mDialog;

    private KProgressHUD(Context context) {
        mContext = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        mStyle = style;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel = label;
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        mCancellable = cancellable;
        return this;
    }

    /** One turn of the wheel takes one second divided by speed. */
    public KProgressHUD setAnimationSpeed(int speed) {
        mAnimationSpeed = Math.max(1, speed);
        return this;
    }

    public KProgressHUD setWindowColor(int color) {
        mWindowColor = color;
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        if (dimAmount >= 0 && dimAmount <= 1) {
            mDimAmount = dimAmount;
        }
        return this;
    }

    public KProgressHUD show() {
        if (isShowing()) {
            return this;
        }
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(buildContent());
        mDialog.setCancelable(mCancellable);
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = mDimAmount;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        mDialog.show();
        return this;
    }

    /**
     * This check is private in this stub, unlike KProgressHUD, where isShowing is public.
     */
    private boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window's activity is already gone
            }
        }
        mDialog = null;
    }

    private View buildContent() {
        LinearLayout box = new LinearLayout(mContext);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = dp(16);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(dp(100));
        box.setMinimumHeight(dp(100));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(10));
        bg.setColor(mWindowColor);
        box.setBackground(bg);

        SpinView spin = new SpinView(mContext, mAnimationSpeed);
        box.addView(spin, new LinearLayout.LayoutParams(dp(40), dp(40)));

        if (mLabel != null) {
            TextView label = new TextView(mContext);
            label.setText(mLabel);
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(8);
            box.addView(label, lp);
        }
        return box;
    }

    private int dp(float dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Twelve spokes of fading white; the bright spoke steps round, one turn per 1000/speed ms. */
    private static class SpinView extends View {
        private static final int SPOKES = 12;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final long period;
        private boolean attached;
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (attached) {
                    invalidate();
                    postDelayed(this, period / SPOKES);
                }
            }
        };

        SpinView(Context context, int speed) {
            super(context);
            period = 1000L / speed;
            paint.setColor(Color.WHITE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            attached = true;
            postDelayed(tick, period / SPOKES);
        }

        @Override
        protected void onDetachedFromWindow() {
            attached = false;
            removeCallbacks(tick);
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float r = Math.min(cx, cy);
            paint.setStrokeWidth(r / 5f);
            int head = (int) ((SystemClock.uptimeMillis() % period) * SPOKES / period);
            for (int i = 0; i < SPOKES; i++) {
                int age = (head - i + SPOKES) % SPOKES;
                paint.setAlpha(255 - age * 200 / SPOKES);
                double a = 2 * Math.PI * i / SPOKES;
                float sin = (float) Math.sin(a);
                float cos = (float) Math.cos(a);
                canvas.drawLine(cx + sin * r * 0.45f, cy - cos * r * 0.45f,
                        cx + sin * r * 0.85f, cy - cos * r * 0.85f, paint);
            }
        }
    }
}
