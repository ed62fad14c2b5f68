package com.norvorix.ecg.calendar.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norvorix.ecg.calendar.CalendarEventBean;
import com.norvorix.ecg.calendar.MonthView;
import com.norvorix.ecg.calendar.OnCalendarClickListener;

import org.greenrobot.eventbus.EventBus;

/**
 * A month grid (today selected at first) with its {@link ScheduleRecyclerView} below it. The list
 * is the ScheduleRecyclerView child declared in the layout; without one, an empty one is added.
 * Other children declared in the layout follow the grid in their order.
 * <p>
 * A tapped day goes to {@link OnCalendarClickListener#onClickDate} and is then posted as a
 * {@link CalendarEventBean}, which is what makes the calendar screens load that day. Paging to
 * another month keeps the day number (within the month) and calls onPageChange. Months are 0-based.
 */
public class ScheduleLayout extends LinearLayout {

    private MonthView mMonthView;
    private ScheduleRecyclerView mRecyclerView;
    private OnCalendarClickListener mOnCalendarClickListener;

    public ScheduleLayout(Context context) {
        super(context);
        init(context);
    }

    public ScheduleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScheduleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mMonthView = new MonthView(context);
        mMonthView.setListener(new MonthView.Listener() {
            @Override
            public void onDayTapped(int year, int month, int day) {
                if (mOnCalendarClickListener != null) {
                    mOnCalendarClickListener.onClickDate(year, month, day);
                }
                EventBus.getDefault().post(new CalendarEventBean(year, month, day));
            }

            @Override
            public void onSwipe(int direction) {
                moveMonth(direction);
            }
        });
        addView(mMonthView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findRecyclerView();
    }

    private void findRecyclerView() {
        if (mRecyclerView != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ScheduleRecyclerView) {
                mRecyclerView = (ScheduleRecyclerView) child;
                return;
            }
        }
        mRecyclerView = new ScheduleRecyclerView(getContext());
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        mOnCalendarClickListener = listener;
    }

    public ScheduleRecyclerView getSchedulerRecyclerView() {
        findRecyclerView();
        return mRecyclerView;
    }

    public void moveToNextMonth() {
        moveMonth(1);
    }

    public void moveToLastMonth() {
        moveMonth(-1);
    }

    /**
     * Shows the given month (0-based) with the given day selected.
     */
    public void initData(int year, int month, int day) {
        mMonthView.setMonth(year, month, day);
        pageChanged();
    }

    private void moveMonth(int direction) {
        mMonthView.setMonth(mMonthView.getYear(), mMonthView.getMonth() + direction, mMonthView.getSelectedDay());
        pageChanged();
    }

    private void pageChanged() {
        if (mOnCalendarClickListener != null) {
            mOnCalendarClickListener.onPageChange(mMonthView.getYear(), mMonthView.getMonth(), mMonthView.getSelectedDay());
        }
    }
}
