package com.norvorix.ecg.calendar.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.norvorix.ecg.calendar.CalendarEventBean;
import com.norvorix.ecg.calendar.MonthView;

import org.greenrobot.eventbus.EventBus;

/**
 * The month grid of {@link ScheduleLayout} without a list. It folds up to the selected week and
 * opens again through {@link #onCalendarScroll(float)}, as {@link ScheduleAnimation2} drives it:
 * a positive distance folds, a negative one opens. A tapped day is posted as a CalendarEventBean and
 * a sideways fling pages the month, as in ScheduleLayout.
 */
public class ScheduleLayoutNoList extends ViewGroup {

    private MonthView mMonthView;
    // 0 when open, down to minus the foldable height when closed.
    private float mOffset;

    public ScheduleLayoutNoList(Context context) {
        super(context);
        init(context);
    }

    public ScheduleLayoutNoList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScheduleLayoutNoList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mMonthView = new MonthView(context);
        mMonthView.setListener(new MonthView.Listener() {
            @Override
            public void onDayTapped(int year, int month, int day) {
                EventBus.getDefault().post(new CalendarEventBean(year, month, day));
            }

            @Override
            public void onSwipe(int direction) {
                moveMonth(direction);
            }
        });
        addView(mMonthView);
    }

    private void moveMonth(int direction) {
        mMonthView.setMonth(mMonthView.getYear(), mMonthView.getMonth() + direction, mMonthView.getSelectedDay());
        applyOffset();
    }

    private int foldableHeight() {
        return mMonthView.getHeaderHeight() + (MonthView.ROWS - 1) * mMonthView.getRowHeight();
    }

    /**
     * Folds the grid by distanceY px (opens it when negative), keeping the selected week in view.
     */
    public void onCalendarScroll(float distanceY) {
        int max = foldableHeight();
        mOffset = Math.max(-max, Math.min(0, mOffset - distanceY));
        applyOffset();
    }

    private void applyOffset() {
        int selectedRowTop = mMonthView.getHeaderHeight() + mMonthView.getSelectedRow() * mMonthView.getRowHeight();
        mMonthView.setTranslationY(Math.max(mOffset, -selectedRowTop));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        mMonthView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(width, (int) (mMonthView.getMeasuredHeight() + mOffset));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mMonthView.layout(0, 0, r - l, mMonthView.getMeasuredHeight());
    }
}
