package com.norvorix.ecg.calendar;

/**
 * Posted on EventBus by the calendar after a tapped day has been passed to
 * {@link OnCalendarClickListener#onClickDate}; the calendar screens load that day when it arrives.
 * The month is 0-based.
 */
public class CalendarEventBean {

    public int year;
    public int month;
    public int day;

    public CalendarEventBean(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
