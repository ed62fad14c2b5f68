/*
 * Replacement of SmartRefreshLayout 1.0.x's SmartRefreshLayout, written from this app's calls: a
 * layout holding one list child. Pulling the list down at its top and releasing past the header
 * starts a refresh, pulling it up at its end and releasing past the footer starts a load-more; each
 * calls the listener set for it, and the header or footer stays shown until finishRefresh() or
 * finishLoadmore(). autoRefresh() starts a refresh without a pull.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private static final String TEXT_PULL_DOWN = "下拉刷新";
    private static final String TEXT_RELEASE_REFRESH = "释放立即刷新";
    private static final String TEXT_REFRESHING = "正在刷新…";
    private static final String TEXT_PULL_UP = "上拉加载更多";
    private static final String TEXT_RELEASE_LOAD = "释放立即加载";
    private static final String TEXT_LOADING = "正在加载…";

    private TextView mHeader;
    private TextView mFooter;
    private View mContent;

    private int mState = STATE_IDLE;
    // Offset of the list in px: above 0 while pulled down, below 0 while pulled up.
    private int mOffset;
    private int mBarHeight;
    private int mTouchSlop;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mEnableLoadmoreWhenContentNotFull = true;

    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;

    private float mDownY;
    private boolean mDragging;
    private boolean mDragDown;

    public SmartRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBarHeight = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
        mHeader = makeBar(context, TEXT_PULL_DOWN);
        mFooter = makeBar(context, TEXT_PULL_UP);
        addView(mHeader);
        addView(mFooter);
    }

    private TextView makeBar(Context context, String text) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextSize(14);
        bar.setText(text);
        return bar;
    }

    private View content() {
        if (mContent == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeader && child != mFooter) {
                    mContent = child;
                    break;
                }
            }
        }
        return mContent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int barWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int barHeightSpec = MeasureSpec.makeMeasureSpec(mBarHeight, MeasureSpec.EXACTLY);
        mHeader.measure(barWidthSpec, barHeightSpec);
        mFooter.measure(barWidthSpec, barHeightSpec);
        View content = content();
        if (content != null) {
            int w = Math.max(0, width - getPaddingLeft() - getPaddingRight());
            int h = Math.max(0, height - getPaddingTop() - getPaddingBottom());
            content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = content();
        if (content != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop() + mOffset;
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        mHeader.layout(0, mOffset - mBarHeight, width, mOffset);
        mFooter.layout(0, height + mOffset, width, height + mOffset + mBarHeight);
    }

    /**
     * The list and both bars jump straight to the new offset in the next layout pass, with no
     * tween, whereas the SmartRefreshLayout library animates its header and footer open and shut;
     * opening on release or autoRefresh() and closing on finishRefresh() or finishLoadmore() are
     * therefore instant here.
     */
    private void setOffset(int offset) {
        mOffset = offset;
        requestLayout();
        invalidate();
    }

    /**
     * A pull may start only while nothing runs: down at the list's top with refresh enabled, up
     * at the list's end with load-more enabled (and, unless allowed, only when the list overflows).
     */
    private boolean canStartDrag(float dy) {
        View content = content();
        if (content == null || mState != STATE_IDLE) {
            return false;
        }
        if (dy > 0) {
            return mEnableRefresh && !content.canScrollVertically(-1);
        }
        return mEnableLoadmore && !content.canScrollVertically(1)
                && (mEnableLoadmoreWhenContentNotFull || content.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return mDragging;
    }

    private void startDragIfNeeded(float dy) {
        if (!mDragging && Math.abs(dy) > mTouchSlop && canStartDrag(dy)) {
            mDragging = true;
            mDragDown = dy > 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                startDragIfNeeded(dy);
                if (mDragging) {
                    // Half the finger's travel, at most three bars, never past the start.
                    int offset = (int) (dy / 2);
                    offset = mDragDown ? Math.max(0, offset) : Math.min(0, offset);
                    offset = Math.max(-3 * mBarHeight, Math.min(3 * mBarHeight, offset));
                    if (mDragDown) {
                        mHeader.setText(offset >= mBarHeight ? TEXT_RELEASE_REFRESH : TEXT_PULL_DOWN);
                    } else {
                        mFooter.setText(-offset >= mBarHeight ? TEXT_RELEASE_LOAD : TEXT_PULL_UP);
                    }
                    setOffset(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mDragDown && mOffset >= mBarHeight) {
                        startRefresh();
                    } else if (!mDragDown && -mOffset >= mBarHeight) {
                        startLoadmore();
                    } else {
                        mHeader.setText(TEXT_PULL_DOWN);
                        mFooter.setText(TEXT_PULL_UP);
                        setOffset(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefresh() {
        mState = STATE_REFRESHING;
        mHeader.setText(TEXT_REFRESHING);
        setOffset(mBarHeight);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        mState = STATE_LOADING;
        mFooter.setText(TEXT_LOADING);
        setOffset(-mBarHeight);
        if (mLoadmoreListener != null) {
            mLoadmoreListener.onLoadmore(this);
        }
    }

    @Override
    public boolean autoRefresh() {
        if (mState != STATE_IDLE || !mEnableRefresh) {
            return false;
        }
        startRefresh();
        return true;
    }

    @Override
    public void finishRefresh() {
        if (mState == STATE_REFRESHING) {
            mState = STATE_IDLE;
            mHeader.setText(TEXT_PULL_DOWN);
            setOffset(0);
        }
    }

    @Override
    public void finishLoadmore() {
        if (mState == STATE_LOADING) {
            mState = STATE_IDLE;
            mFooter.setText(TEXT_PULL_UP);
            setOffset(0);
        }
    }

    @Override
    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    @Override
    public boolean isLoading() {
        return mState == STATE_LOADING;
    }

    @Override
    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    @Override
    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    @Override
    public void setEnableLoadmoreWhenContentNotFull(boolean enable) {
        mEnableLoadmoreWhenContentNotFull = enable;
    }

    /**
     * The first colour fills the header and footer, the second colours their text.
     */
    @Override
    public void setPrimaryColorsId(int... colorIds) {
        if (colorIds.length > 0) {
            int background = ContextCompat.getColor(getContext(), colorIds[0]);
            mHeader.setBackgroundColor(background);
            mFooter.setBackgroundColor(background);
        }
        if (colorIds.length > 1) {
            int text = ContextCompat.getColor(getContext(), colorIds[1]);
            mHeader.setTextColor(text);
            mFooter.setTextColor(text);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
    }
}
