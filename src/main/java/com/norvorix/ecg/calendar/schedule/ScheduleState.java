package com.norvorix.ecg.calendar.schedule;

/**
 * Whether the month grid is shown whole (OPEN) or folded to the selected week (CLOSE).
 */
public enum ScheduleState {
    OPEN, CLOSE
}
