package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.ecg.device.DeviceConnState;
import com.norvorix.ecg.device.ecg.HRData;
import com.norvorix.ecg.ui.report.ChoseTimeAct;
import com.norvorix.ecg.ui.report.HRReportActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import cn.bluemobi.dylan.step.step.service.StepService;
import standin.BackendServer;

/** The heart-rate report and its calendar and range screen, as the seed user (records over the last days, see the seed). */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void setUp() {
        Screens.loggedIn();
        BackendServer.publishVersion("1.0.7", 0, null);
        // Robolectric does not start services on bindService; registering this binder makes a bind
        // to StepService receive what a real StepService returns from onBind.
        shadowOf(Screens.app()).setComponentNameAndServiceForBindService(new ComponentName(Screens.app(), StepService.class),
                Robolectric.setupService(StepService.class).onBind(null));
    }

    /** Opens the main screen, clicks a view of its live tab and opens the screen of that class it starts. */
    static Activity fromMain(int viewId, Class<?> screen) throws Exception {
        Activity main = Screens.open(new Intent(Screens.app(), MainActivity.class));
        main.findViewById(viewId).performClick();
        // The screen the click starts is found in the queue of started intents by next, then built
        // as an activity.
        return Screens.open(next(screen));
    }

    static Intent next(Class<?> screen) {
        // Takes started intents in order and drops each one that does not match, including
        // implicit ones with no component, so skipped intents cannot be read later.
        for (Intent i; (i = Screens.nextStarted()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of a view once it reads as expected, or as it reads after the wait. */
    static String await(final Activity a, final int id, final String expected) throws Exception {
        try {
            // A timeout is caught so that the caller's assertEquals fails showing the text
            // actually on screen instead of a bare timeout.
            Screens.waitFor(() -> expected.equals(text(a, id)));
        } catch (AssertionError e) {
            // the assertion that follows shows what was read
        }
        return text(a, id);
    }

    static Calendar daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        // Keeps the current time of day; add rolls back into the previous month or year when n
        // crosses a boundary.
        c.add(Calendar.DAY_OF_MONTH, -n);
        return c;
    }

    static String fmt(Calendar c, String pattern) {
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** Taps a day of the month shown by the calendar (ScheduleLayout's grid: 30 dp header, 40 dp week rows from Sunday). */
    static void tapDay(Activity a, Calendar day) {
        // The grid of day cells is the first child of the schedule layout.
        View grid = ((ViewGroup) a.findViewById(R.id.slSchedule)).getChildAt(0);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index from the top left: the weekday of the 1st counted from Sunday, plus the day
        // minus one; a month whose 1st is a Wednesday has offset 3, so day 10 is cell 12, column
        // 5, row 1.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        float dp = a.getResources().getDisplayMetrics().density;
        // Aims at the cell centre: for cell 12 that is x = width / 7 * 5.5 and y = 30 dp + 40 dp *
        // 1.5 = 90 dp.
        float x = grid.getWidth() / 7f * (cell % 7 + 0.5f), y = 30 * dp + 40 * dp * (cell / 7 + 0.5f);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String monthTitle(Activity a, Calendar c) {
        // The formatted year plus the month name indexed by Calendar.MONTH, which counts from 0.
        return String.format(a.getString(R.string.calendar_year), c.get(Calendar.YEAR))
                + a.getResources().getStringArray(R.array.calendar_month)[c.get(Calendar.MONTH)];
    }

    static Activity hrReport() throws Exception {
        return Screens.open(new Intent(Screens.app(), HRReportActivity.class).putExtra("hr", "72"));
    }

    @Test
    public void hrReportShowsTodayThenTappedDayThenTimeWindow() throws Exception {
        // Entered from the main screen's heart-rate tile; today's records span 58 to 84, shown for
        // the whole day.
        Activity hr = fromMain(R.id.rlHea, HRReportActivity.class);
        assertEquals("58", await(hr, R.id.tvLow, "58"));
        assertEquals("84", text(hr, R.id.tvHigh));
        assertEquals(fmt(daysAgo(0), "MM月dd日"), text(hr, R.id.tvDate));
        assertEquals("全天", text(hr, R.id.tvDate1));

        // month paging by the arrows
        Calendar lastMonth = daysAgo(0);
        lastMonth.add(Calendar.MONTH, -1);
        // One click back and one forward must bring the title back to this month.
        hr.findViewById(R.id.ivCalendarLeft).performClick();
        assertEquals(monthTitle(hr, lastMonth), text(hr, R.id.tvTitleMonth));
        hr.findViewById(R.id.ivCalendarRight).performClick();
        assertEquals(monthTitle(hr, daysAgo(0)), text(hr, R.id.tvTitleMonth));

        // yesterday: 09:30 (63-80) and 21:05 (71-112)
        Calendar yesterday = daysAgo(1);
        // As in ReportListTest, tapDay needs the tapped day's month on show.
        if (yesterday.get(Calendar.MONTH) != daysAgo(0).get(Calendar.MONTH)) hr.findViewById(R.id.ivCalendarLeft).performClick();
        tapDay(hr, yesterday);
        // Yesterday's two records combine to a low of 63 and a high of 112.
        assertEquals("63", await(hr, R.id.tvLow, "63"));
        assertEquals("112", text(hr, R.id.tvHigh));

        // a time window of that day: a start after the end is refused, the default 12:30-23:30 holds the 21:05 record
        hr.findViewById(R.id.lldate).performClick();
        Screens.idle(100);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelPicker) picker.findViewById(R.id.wheel_time_picker_hour)).setSelectedItemPosition(23);
        ((WheelPicker) picker.findViewById(R.id.wheel_time_picker_hour01)).setSelectedItemPosition(12);
        picker.findViewById(R.id.btnOk).performClick();
        // A start hour after the end hour is refused with a toast, and the same dialog is used for
        // the second try.
        assertEquals("开始时间应小于结束时间", ShadowToast.getTextOfLatestToast());
        ((WheelPicker) picker.findViewById(R.id.wheel_time_picker_hour)).setSelectedItemPosition(12);
        ((WheelPicker) picker.findViewById(R.id.wheel_time_picker_hour01)).setSelectedItemPosition(23);
        // Positions 12 and 23 give 12:30 and 23:30; only the 21:05 record falls inside, so the low
        // rises to 71 while the high stays 112.
        picker.findViewById(R.id.btnOk).performClick();
        assertEquals("71", await(hr, R.id.tvLow, "71"));
        assertEquals("112", text(hr, R.id.tvHigh));
        assertEquals("12:30-23:30", text(hr, R.id.tvDate1));
    }

    /** Picks a date in ChoseTimeAct's wheel dialog opened by one of its two rows. */
    static void pick(Activity chose, int row, Calendar day) {
        chose.findViewById(row).performClick();
        Screens.idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        // The date picker's first three children are its year, month and day wheels; positions are
        // the year minus 2013, Calendar.MONTH as is since both count from 0, and the day minus
        // one, so the 15th is position 14.
        ViewGroup wheels = (ViewGroup) d.findViewById(R.id.wheel_date_picker);
        ((WheelPicker) wheels.getChildAt(0)).setSelectedItemPosition(day.get(Calendar.YEAR) - 2013);
        ((WheelPicker) wheels.getChildAt(1)).setSelectedItemPosition(day.get(Calendar.MONTH));
        ((WheelPicker) wheels.getChildAt(2)).setSelectedItemPosition(day.get(Calendar.DAY_OF_MONTH) - 1);
        // Confirms the picked date, then idles so the screen settles before the next step.
        d.findViewById(R.id.btnOk).performClick();
        Screens.idle(100);
    }

    @Test
    public void rangeChosenInChoseTimeActIsReported() throws Exception {
        Activity hr = hrReport();
        await(hr, R.id.tvLow, "58");
        hr.findViewById(R.id.tvCho).performClick();
        // The range screen is opened from tvCho and checked step by step: no start, then no end,
        // then a start after the end.
        Activity chose = Screens.open(next(ChoseTimeAct.class));
        chose.findViewById(R.id.btnNext).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        pick(chose, R.id.rlAge, daysAgo(1));
        chose.findViewById(R.id.btnNext).performClick();
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        pick(chose, R.id.rlAge1, daysAgo(3));
        chose.findViewById(R.id.btnNext).performClick();
        assertEquals("开始时间应该小于结束时间", ShadowToast.getTextOfLatestToast());
        // A refused range leaves the screen open.
        assertTrue(!chose.isFinishing());

        pick(chose, R.id.rlAge, daysAgo(3));
        pick(chose, R.id.rlAge1, daysAgo(1));
        // tvValueAge shows the chosen start as yyyy-MM-dd.
        assertEquals(fmt(daysAgo(3), "yyyy-MM-dd"), text(chose, R.id.tvValueAge));
        chose.findViewById(R.id.btnNext).performClick();
        // A valid range closes the screen and is reported back to the heart-rate report.
        assertTrue(chose.isFinishing());
        // three days back to yesterday: 52-70, 69-95, 63-80, 71-112
        assertEquals("52", await(hr, R.id.tvLow, "52"));
        assertEquals("112", text(hr, R.id.tvHigh));
        // tvDate now shows the range as start-end, and the window line tvDate1 is hidden.
        assertEquals(fmt(daysAgo(3), "MM月dd日") + "-" + fmt(daysAgo(1), "MM月dd日"), text(hr, R.id.tvDate));
        assertEquals(View.GONE, hr.findViewById(R.id.tvDate1).getVisibility());
    }

    @Test
    public void liveHeartRatePanelFollowsDeviceEvents() throws Exception {
        Activity hr = hrReport();
        // Before any connection event the not-connected line shows.
        assertEquals(View.VISIBLE, hr.findViewById(R.id.tvNotConn).getVisibility());
        DeviceConnState conn = new DeviceConnState();
        // connState 2 shows the live panel; setting 1 on the same event object further down hides
        // it again.
        conn.connState = 2;
        EventBus.getDefault().post(conn);
        assertEquals(View.VISIBLE, hr.findViewById(R.id.rlHasHeart).getVisibility());
        assertEquals(View.GONE, hr.findViewById(R.id.tvNotConn).getVisibility());
        int[] rates = {70, 200, 64, 66, 90, 72, 30, 68, 75, 80, 61, 77, 79};
        for (int r : rates) {
            HRData d = new HRData();
            d.heartRate = r;
            EventBus.getDefault().post(d);
        }
        // ten in-range readings fill the buffer (200 and 30 are left out); from the eleventh on the median shows
        assertEquals("71", text(hr, R.id.tvHer));
        conn.connState = 1;
        EventBus.getDefault().post(conn);
        assertEquals(View.VISIBLE, hr.findViewById(R.id.tvNotConn).getVisibility());
        assertEquals(View.GONE, hr.findViewById(R.id.rlHasHeart).getVisibility());
    }
}
