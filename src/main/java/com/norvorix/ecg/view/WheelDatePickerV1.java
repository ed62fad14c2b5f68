/*
 * A date picker built from year, month and day wheels. The year, month and day fields track the
 * chosen date. onItemSelected sets them from wheel positions, and a year or month change rebuilds
 * the day wheel through updateDays, which clamps the day. The range and selection setters clamp
 * their input, move the wheel and then run updateDays. The getters read the wheels' current
 * positions rather than the fields.
 */
package com.norvorix.ecg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date picker made of three wheels: year, month (1-12) and day (1 to the length of the picked
 * month, following year and month). Starts on today, within the year range (default 1900-2100).
 */
public class WheelDatePickerV1 extends LinearLayout implements WheelPicker.OnItemSelectedListener {

    private final WheelPicker wpYear;
    private final WheelPicker wpMonth;
    private final WheelPicker wpDay;

    /**
     * The default range; setYearStart and setYearEnd keep start ≤ end.
     */
    private int yearStart = 1900;
    private int yearEnd = 2100;
    private int year;
    private int month;
    private int day;

    public WheelDatePickerV1(Context context) {
        this(context, null);
    }

    public WheelDatePickerV1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        wpYear = new WheelPicker(context);
        wpMonth = new WheelPicker(context);
        wpDay = new WheelPicker(context);
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        addView(wpYear, lp);
        addView(wpMonth, new LayoutParams(lp));
        addView(wpDay, new LayoutParams(lp));
        wpYear.setOnItemSelectedListener(this);
        wpMonth.setOnItemSelectedListener(this);
        wpDay.setOnItemSelectedListener(this);

        Calendar today = Calendar.getInstance();
        // Today's year is clamped into the range, so the year wheel's position is never negative.
        year = Math.max(yearStart, Math.min(yearEnd, today.get(Calendar.YEAR)));
        month = today.get(Calendar.MONTH) + 1;
        day = today.get(Calendar.DAY_OF_MONTH);

        List<String> months = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            months.add(m + "月");
        }
        wpMonth.setData(months);
        // The month is already taken from today here, so updateYears' call to updateDays builds
        // that month's day list.
        updateYears();
        wpMonth.setSelectedItemPosition(month - 1);
        updateDays();
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        if (picker == wpYear) {
            // The position counts from yearStart, e.g. position 124 with a start of 1900 is 2024.
            year = yearStart + position;
            updateDays();
        } else if (picker == wpMonth) {
            month = position + 1;
            updateDays();
        } else if (picker == wpDay) {
            day = position + 1;
        }
    }

    private void updateYears() {
        List<String> years = new ArrayList<>();
        for (int y = yearStart; y <= yearEnd; y++) {
            years.add(y + "年");
        }
        // Keeps the chosen year inside a changed range, e.g. 2024 after setYearEnd(2000) becomes
        // 2000.
        year = Math.max(yearStart, Math.min(yearEnd, year));
        wpYear.setData(years);
        wpYear.setSelectedItemPosition(year - yearStart);
        updateDays();
    }

    /** Day list of the picked month; the picked day is kept inside it. */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // clear() wipes today's fields, and day 1 means no month can roll over. getActualMaximum
        // then gives e.g. 29 for February 2024 and 28 for February 2023.
        c.clear();
        c.set(year, month - 1, 1);
        int count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> days = new ArrayList<>();
        for (int d = 1; d <= count; d++) {
            days.add(d + "日");
        }
        // Pulls the day into the new month, e.g. 31 becomes 30 when April is picked.
        day = Math.max(1, Math.min(count, day));
        wpDay.setData(days);
        wpDay.setSelectedItemPosition(day - 1);
    }

    public void setYearStart(int start) {
        yearStart = start;
        // A start past the end drags the end up with it, e.g. start 2200 with end 2100 leaves both
        // at 2200.
        if (yearEnd < yearStart) {
            yearEnd = yearStart;
        }
        updateYears();
    }

    public void setYearEnd(int end) {
        yearEnd = end;
        if (yearStart > yearEnd) {
            yearStart = yearEnd;
        }
        updateYears();
    }

    public void setSelectedYear(int selectedYear) {
        year = Math.max(yearStart, Math.min(yearEnd, selectedYear));
        wpYear.setSelectedItemPosition(year - yearStart);
        updateDays();
    }

    /** @param selectedMonth 1-12 */
    public void setSelectedMonth(int selectedMonth) {
        month = Math.max(1, Math.min(12, selectedMonth));
        wpMonth.setSelectedItemPosition(month - 1);
        updateDays();
    }

    public void setAtmospheric(boolean atmospheric) {
        wpYear.setAtmospheric(atmospheric);
        wpMonth.setAtmospheric(atmospheric);
        wpDay.setAtmospheric(atmospheric);
    }

    public void setCurved(boolean curved) {
        wpYear.setCurved(curved);
        wpMonth.setCurved(curved);
        wpDay.setCurved(curved);
    }

    public void setSelectedItemTextColor(int color) {
        wpYear.setSelectedItemTextColor(color);
        wpMonth.setSelectedItemTextColor(color);
        wpDay.setSelectedItemTextColor(color);
    }

    public void setItemTextColor(int color) {
        wpYear.setItemTextColor(color);
        wpMonth.setItemTextColor(color);
        wpDay.setItemTextColor(color);
    }

    /**
     * Worked out from the wheel's position with the same yearStart offset that onItemSelected
     * uses.
     */
    public int getCurrentYear() {
        return yearStart + wpYear.getCurrentItemPosition();
    }

    /** 1-12 */
    public int getCurrentMonth() {
        return wpMonth.getCurrentItemPosition() + 1;
    }

    public int getCurrentDay() {
        return wpDay.getCurrentItemPosition() + 1;
    }
}
