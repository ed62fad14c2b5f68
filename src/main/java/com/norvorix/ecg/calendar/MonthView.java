/*
 * Draws a month grid and turns touches into day taps and month swipes. One index formula, first
 * weekday column plus day minus one, then divided and taken modulo 7, places days in onDraw, maps
 * touches back in dayAt and gives the row in getSelectedRow, so these three must change together.
 * Year, month and selected day are state set by setMonth or by a tap. The height always fits the
 * header plus six rows, however many weeks the month spans.
 */
package com.norvorix.ecg.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * One month as a grid: a row of weekday names, then six week rows starting on Sunday. The selected
 * day is drawn in a filled circle, today in the accent colour. A tap on a day selects it and tells
 * the {@link Listener}; a sideways fling asks for the next or previous month.
 */
public class MonthView extends View {

    public interface Listener {
        /** month is 0-based */
        void onDayTapped(int year, int month, int day);

        /** +1 for the next month, -1 for the previous one */
        void onSwipe(int direction);
    }

    /**
     * Six rows cover the widest case: a 31-day month starting on Saturday fills indexes 6 to 36,
     * which are rows 0 to 5.
     */
    public static final int ROWS = 6;
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private int mYear;
    private int mMonth;
    private int mSelectedDay;

    private final int mHeaderHeight;
    private final int mRowHeight;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTextColor = Color.parseColor("#333333");
    private final int mWeekColor = Color.parseColor("#999999");
    private final int mAccentColor = Color.parseColor("#003993");

    private final GestureDetector mGestureDetector;
    private Listener mListener;

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to px with rounding. At density 3 the header is 90 px and each row 120 px.
        mHeaderHeight = (int) (30 * density + 0.5f);
        mRowHeight = (int) (40 * density + 0.5f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        mCirclePaint.setColor(mAccentColor);

        Calendar today = Calendar.getInstance();
        mYear = today.get(Calendar.YEAR);
        mMonth = today.get(Calendar.MONTH);
        mSelectedDay = today.get(Calendar.DAY_OF_MONTH);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to the detector,
                // which is what lets the later tap and fling callbacks fire.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // dayAt returns 0 for the header and for blank cells before day 1 or after the
                // last day, so those taps change nothing.
                int day = dayAt(e.getX(), e.getY());
                if (day > 0) {
                    mSelectedDay = day;
                    invalidate();
                    if (mListener != null) {
                        mListener.onDayTapped(mYear, mMonth, day);
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // A fling counts only when it is mostly horizontal and longer than one row height.
                // Moving left (negative dx) asks for the next month.
                if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > mRowHeight) {
                    if (mListener != null) {
                        mListener.onSwipe(dx < 0 ? 1 : -1);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Shows the given month (0-based) with the given day selected; the day is kept within the month.
     */
    public void setMonth(int year, int month, int selectedDay) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Clearing and then setting day 1 lets Calendar roll an out-of-range month over. Month 12
        // becomes month 0 of the next year, and -1 becomes month 11 of the year before; reading
        // YEAR and MONTH back picks this up.
        c.set(year, month, 1);
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Clamps the day to the month, so day 31 carried into a 30-day month becomes 30, and
        // values below 1 become 1.
        mSelectedDay = Math.max(1, Math.min(selectedDay, max));
        invalidate();
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getSelectedDay() {
        return mSelectedDay;
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public int getRowHeight() {
        return mRowHeight;
    }

    /** Week row (0..5) that holds the selected day. */
    public int getSelectedRow() {
        // For a month starting on Wednesday (column 3), day 10 gives (3 + 9) / 7 = 1, the second
        // row.
        return (firstColumn() + mSelectedDay - 1) / 7;
    }

    private int firstColumn() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mYear, mMonth, 1);
        // DAY_OF_WEEK counts Sunday as 1, so this gives column 0 to 6 for day 1, matching the
        // Sunday-first order of WEEK.
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mYear, mMonth, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int dayAt(float x, float y) {
        if (y < mHeaderHeight || getWidth() == 0) {
            return 0;
        }
        int row = (int) ((y - mHeaderHeight) / mRowHeight);
        int column = (int) (x / (getWidth() / 7f));
        if (row < 0 || row >= ROWS || column < 0 || column > 6) {
            return 0;
        }
        // This is the inverse of the onDraw index. With first column 3, row 0 and column 2 give 0
        // + 2 - 3 + 1 = 0, a blank cell, which is rejected below.
        int day = row * 7 + column - firstColumn() + 1;
        return day >= 1 && day <= daysInMonth() ? day : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height spec is ignored, so the view always takes header plus six rows.
        setMeasuredDimension(width, mHeaderHeight + ROWS * mRowHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // ascent is negative, so this offset moves the baseline down until the text is centred on
        // the given y.
        float textOffset = -(fm.ascent + fm.descent) / 2;

        mTextPaint.setColor(mWeekColor);
        mTextPaint.setFakeBoldText(false);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cell * (i + 0.5f), mHeaderHeight / 2f + textOffset, mTextPaint);
        }

        Calendar today = Calendar.getInstance();
        boolean thisMonth = today.get(Calendar.YEAR) == mYear && today.get(Calendar.MONTH) == mMonth;
        int todayDay = today.get(Calendar.DAY_OF_MONTH);
        int first = firstColumn();
        int days = daysInMonth();
        // Uses 40% of the smaller cell side so the circle stays inside its cell.
        float radius = Math.min(cell, mRowHeight) * 0.4f;
        for (int day = 1; day <= days; day++) {
            int index = first + day - 1;
            float cx = cell * (index % 7 + 0.5f);
            float cy = mHeaderHeight + mRowHeight * (index / 7 + 0.5f);
            // The selected colour wins over today's accent, but the bold style below still marks
            // today when it is selected.
            if (day == mSelectedDay) {
                canvas.drawCircle(cx, cy, radius, mCirclePaint);
                mTextPaint.setColor(Color.WHITE);
            } else if (thisMonth && day == todayDay) {
                mTextPaint.setColor(mAccentColor);
            } else {
                mTextPaint.setColor(mTextColor);
            }
            mTextPaint.setFakeBoldText(thisMonth && day == todayDay);
            canvas.drawText(String.valueOf(day), cx, cy + textOffset, mTextPaint);
        }
    }
}
