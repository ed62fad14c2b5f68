// Replacement of WheelPicker's WheelPicker, written from this app's calls: setData(List),
// setSelectedItemPosition(int), getCurrentItemPosition(), and, for the app's own WheelDatePickerV1,
// setAtmospheric, setCurved, setSelectedItemTextColor, setItemTextColor, setOnItemSelectedListener.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: drag or fling to scroll, it settles on the item nearest the
 * middle, which is the selected one (drawn in the selected colour). Usable in layouts.
 */
public class WheelPicker extends View {

    /** Told when the wheel comes to rest on an item after the user moved it. */
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * Five rows are fixed here; the library's WheelPicker lets the count be set with
     * setVisibleItemCount, which this class lacks.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<Object> mData = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFling;
    private final int mMaxFling;
    private final int mItemHeight;

    private int mItemTextColor = Color.parseColor("#888888");
    private int mSelectedItemTextColor = Color.BLACK;
    private boolean mAtmospheric;
    private boolean mCurved;
    private OnItemSelectedListener mListener;

    /** Scroll position in pixels: item i is in the middle when mOffset == i * mItemHeight. */
    private int mOffset;
    private int mLastSettled = -1;
    private VelocityTracker mTracker;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        // The attributes only reach View; this class reads none of the wheel's XML attributes,
        // unlike the library's WheelPicker, which reads them in its constructor.
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFling = vc.getScaledMinimumFlingVelocity();
        mMaxFling = vc.getScaledMaximumFlingVelocity();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mItemHeight = (int) (textSize * 1.9f);
    }

    public void setData(List<?> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mScroller.forceFinished(true);
        mOffset = clampPosition(mOffset / mItemHeight) * mItemHeight;
        mLastSettled = getCurrentItemPosition();
        requestLayout();
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        mScroller.forceFinished(true);
        mOffset = clampPosition(position) * mItemHeight;
        mLastSettled = getCurrentItemPosition();
        invalidate();
    }

    /** The item in (or, while moving, nearest to) the middle of the wheel. */
    public int getCurrentItemPosition() {
        if (mData.isEmpty()) {
            return 0;
        }
        return clampPosition(Math.round(mOffset / (float) mItemHeight));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /** Items fade out towards the top and bottom edges. */
    public void setAtmospheric(boolean atmospheric) {
        mAtmospheric = atmospheric;
        invalidate();
    }

    /** Items shrink towards the edges, as on a drum. */
    public void setCurved(boolean curved) {
        mCurved = curved;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        mSelectedItemTextColor = color;
        invalidate();
    }

    public void setItemTextColor(int color) {
        mItemTextColor = color;
        invalidate();
    }

    private int clampPosition(int position) {
        if (mData.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(mData.size() - 1, position));
    }

    private int maxOffset() {
        return Math.max(0, mData.size() - 1) * mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object o : mData) {
            widest = Math.max(widest, mPaint.measureText(String.valueOf(o)));
        }
        int w = (int) widest + getPaddingLeft() + getPaddingRight() + mItemHeight;
        int h = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData.isEmpty()) {
            return;
        }
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float centerY = (top + bottom) / 2f;
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float half = Math.max(1f, (bottom - top) / 2f);
        int current = getCurrentItemPosition();
        int range = (int) Math.ceil(half / mItemHeight) + 1;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baseShift = -(fm.ascent + fm.descent) / 2f;
        for (int i = current - range; i <= current + range; i++) {
            if (i < 0 || i >= mData.size()) {
                continue;
            }
            float dy = i * mItemHeight - mOffset;
            if (Math.abs(dy) > half + mItemHeight / 2f) {
                continue;
            }
            float ratio = Math.min(1f, Math.abs(dy) / (half + mItemHeight / 2f));
            float scale = mCurved ? (float) Math.cos(ratio * Math.PI / 2 * 0.8) : 1f;
            mPaint.setColor(i == current ? mSelectedItemTextColor : mItemTextColor);
            if (mAtmospheric) {
                mPaint.setAlpha((int) (255 * (1f - ratio * 0.85f)));
            }
            canvas.save();
            canvas.translate(centerX, centerY + dy * (mCurved ? (0.5f + 0.5f * scale) : 1f));
            canvas.scale(1f, scale);
            canvas.drawText(String.valueOf(mData.get(i)), 0, baseShift, mPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mData.isEmpty()) {
            return false;
        }
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mScroller.forceFinished(true);
                mDownY = mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mOffset -= (int) (event.getY() - mLastY);
                    mOffset = Math.max(-mItemHeight / 2, Math.min(maxOffset() + mItemHeight / 2, mOffset));
                    invalidate();
                }
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mTracker.computeCurrentVelocity(1000, mMaxFling);
                    int vy = (int) mTracker.getYVelocity();
                    if (Math.abs(vy) > mMinFling) {
                        mScroller.fling(0, mOffset, 0, -vy, 0, 0, 0, maxOffset());
                        int end = Math.round(mScroller.getFinalY() / (float) mItemHeight) * mItemHeight;
                        mScroller.setFinalY(Math.max(0, Math.min(maxOffset(), end)));
                    } else {
                        settle();
                    }
                } else {
                    // A tap above or below the middle moves that item to the middle.
                    float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
                    int steps = Math.round((event.getY() - centerY) / mItemHeight);
                    int target = clampPosition(getCurrentItemPosition() + steps) * mItemHeight;
                    mScroller.startScroll(0, mOffset, 0, target - mOffset, 250);
                    performClick();
                }
                recycleTracker();
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                settle();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleTracker() {
        if (mTracker != null) {
            mTracker.recycle();
            mTracker = null;
        }
    }

    /** Scrolls to the nearest item. */
    private void settle() {
        int target = getCurrentItemPosition() * mItemHeight;
        if (target != mOffset) {
            mScroller.startScroll(0, mOffset, 0, target - mOffset, 200);
        } else {
            notifySettled();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mOffset = mScroller.getCurrY();
            if (mScroller.isFinished()) {
                mOffset = getCurrentItemPosition() * mItemHeight;
                notifySettled();
            }
            invalidate();
        }
    }

    private void notifySettled() {
        int position = getCurrentItemPosition();
        if (position != mLastSettled) {
            mLastSettled = position;
            if (mListener != null && !mData.isEmpty()) {
                mListener.onItemSelected(this, mData.get(position), position);
            }
        }
    }
}
