package com.norvorix.ecg.calendar;

/**
 * Told by the calendar when a day is tapped and when the shown month changes. The month is 0-based
 * as in {@link java.util.Calendar}.
 */
public interface OnCalendarClickListener {

    void onClickDate(int year, int month, int day);

    void onPageChange(int year, int month, int day);
}
