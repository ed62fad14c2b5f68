package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnovo.baselibrary.util.ACache;
import com.norvorix.ecg.model.User;
import com.norvorix.ecg.ui.report.ChoseTimeMode;
import com.norvorix.ecg.ui.report.ECGAllReport;
import com.norvorix.ecg.ui.report.FoundAct;
import com.norvorix.ecg.ui.report.HolterReportDetailActivity;
import com.norvorix.ecg.ui.report.JCAlertDetialActivity;
import com.norvorix.ecg.ui.report.JCAlertReportActivity;
import com.norvorix.ecg.ui.report.JCHZReportActivity;
import com.norvorix.ecg.ui.report.JCIndexActivity;
import com.norvorix.ecg.ui.report.JCMoreReportActivity;
import com.norvorix.ecg.ui.report.JCSingleECGActivity;
import com.norvorix.ecg.ui.report.JCTweActivity;
import com.norvorix.ecg.ui.report.MachineReportDetailActivity;
import com.norvorix.ecg.view.ECGStaticView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.BackendServer;

/** The ECG home and the report lists, as the seed user (see ReportTest for the dates). */
@RunWith(RobolectricTestRunner.class)
public class ReportListTest {

    @Before
    public void setUp() throws Exception {
        // Reuses ReportTest's setup, so both classes share the logged-in seed user, the published
        // version and the StepService binding.
        new ReportTest().setUp();
    }

    static Activity ecgHome() throws Exception {
        // Opens the ECG home directly, unlike ReportTest.fromMain, which goes through the main
        // screen's tile when that entry click is itself under test.
        return Screens.open(new Intent(Screens.app(), JCIndexActivity.class));
    }

    /** Leads drawn by an ECG view (its rows of points). */
    static int leads(View ecg) throws Exception {
        // The view keeps its drawn points in a private map keyed by lead index, so it is read by
        // reflection; the map's size is the number of leads with points.
        Field f = ECGStaticView.class.getDeclaredField("maps");
        f.setAccessible(true);
        return ((Map<?, ?>) f.get(ecg)).size();
    }

    /** aVR and aVL as an ECG view draws them against its leads I and II, at the peak of lead I. */
    @SuppressWarnings("unchecked")
    static void assertDerivedLeads(View view) throws Exception {
        ECGStaticView ecg = (ECGStaticView) view;
        Field f = ECGStaticView.class.getDeclaredField("maps"), r = ECGStaticView.class.getDeclaredField("range");
        f.setAccessible(true);
        r.setAccessible(true);
        Map<Integer, List<Float>> maps = (Map<Integer, List<Float>>) f.get(ecg);
        // Index of the smallest y in lead I, which is its highest point on screen since y grows
        // downward; every lead is sampled at this same index k.
        int k = maps.get(0).indexOf(Collections.min(maps.get(0)));
        float[] v = new float[5];
        // Turns each pixel y into an amplitude: the distance above that lead's baseline divided by
        // the view's range field, so a baseline of 200, a y of 150 and a range of 50 give 1.
        for (int lead = 0; lead < 5; lead++) v[lead] = (ecg.getBaseLineHeight(lead) - maps.get(lead).get(k)) / r.getFloat(ecg);
        // aVR must equal -(I + II) / 2 and aVL must equal I - II / 2, each within 1: with I = 1.0
        // and II = 0.6 that is -0.8 and 0.7.
        assertEquals(-(v[0] + v[1]) / 2, v[3], 1);
        assertEquals(v[0] - v[1] / 2, v[4], 1);
    }

    static String text(View root, int id) {
        // Looks the id up under the given view, such as one RecyclerView row, where the Activity
        // overload searches the whole screen.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ReportTest.text(a, id);
    }

    /** A finger pull over a view: down in its middle, then dy px in ten moves, then up. */
    static void pull(View v, float dy) {
        // All events share the down time t and get event times 10 ms apart, with the up 20 ms
        // after the last move, so the view sees one continuous gesture.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move advances a tenth of dy: for dy = -250 at density 1 the finger rises 25 px
            // a step and ends 250 px above the start; a negative dy pulls up, a positive one pulls
            // down.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Scrolls a list to its end and pulls up past the footer: a load-more. */
    static void loadMore(final ListView list) throws Exception {
        // Jumps to the last row so the list sits at its end before the pull starts.
        list.setSelection(list.getCount() - 1);
        // Lets the selection be laid out before the gesture is dispatched.
        Screens.idle(100);
        // The gesture goes to the list's parent, not the list itself; 250 is in dp, scaled by
        // density to pixels, and negative so the finger moves up.
        pull((View) list.getParent(), -250 * list.getResources().getDisplayMetrics().density);
    }

    @Test
    public void ecgHomeShowsNewestWaveAndListAndARowOpensItsRecord() throws Exception {
        // Enters through the main screen's ECG tile and waits for the data panel, which becomes
        // visible once the newest record has loaded.
        final Activity home = ReportTest.fromMain(R.id.rlecg, JCIndexActivity.class);
        Screens.waitFor(() -> home.findViewById(R.id.sldata).getVisibility() == View.VISIBLE);
        // The header names the newest seed record, taken today at 14:42:10.
        assertEquals("上次检测情况 " + ReportTest.fmt(ReportTest.daysAgo(0), "MM月dd日") + " 14:42:10", text(home, R.id.tvDate0));
        assertEquals(8, leads(home.findViewById(R.id.ecgStaticView)));
        assertDerivedLeads(home.findViewById(R.id.ecgStaticView));
        ListView list = home.findViewById(R.id.listView);
        // Eight rows in the home list; the third row (position 2) is yesterday's record of
        // 21:05:44.
        assertEquals(8, list.getCount());

        list.performItemClick(null, 2, 2);
        // The row click is checked through the intent it starts, whose time extra is formatted
        // yyyy-MM-dd HH:mm:ss.
        Intent open = ReportTest.next(JCSingleECGActivity.class);
        assertEquals(ReportTest.fmt(ReportTest.daysAgo(1), "yyyy-MM-dd") + " 21:05:44", open.getStringExtra("time"));
        // The record screen is then built from that same intent and must draw all eight leads of
        // that record.
        final Activity single = Screens.open(open);
        Screens.waitFor(() -> single.findViewById(R.id.sldata).getVisibility() == View.VISIBLE);
        assertEquals(8, leads(single.findViewById(R.id.ecgStaticView)));
        assertDerivedLeads(single.findViewById(R.id.ecgStaticView));
        assertEquals("上次检测情况 " + ReportTest.fmt(ReportTest.daysAgo(1), "MM月dd日") + " 21:05:44", text(single, R.id.tvDate0));

        // a record the ECG service does not know: SOAP fault, error hint
        final Activity unknown = Screens.open(new Intent(open).putExtra("id", "no-such-record"));
        Screens.waitFor(() -> "服务器异常, 请稍后重新尝试".equals(text(unknown, R.id.tv_hint)));
        // On the service error the data panel must stay hidden.
        assertEquals(View.GONE, unknown.findViewById(R.id.sldata).getVisibility());
    }

    @Test
    public void ecgHomeOfAUserWithoutRecordsCloses() throws Exception {
        String phone = "13900139000";
        OkHttpClient http = new OkHttpClient();
        http.newCall(new Request.Builder().url("https://api.ecgcloud.example/sendSMS")
                .post(new FormBody.Builder().add("phoneNumber", phone).build()).build()).execute().close();
        String login = http.newCall(new Request.Builder().url("https://api.ecgcloud.example/login")
                .post(new FormBody.Builder().add("phoneNumber", phone).add("code", BackendServer.lastSmsCode(phone)).build())
                .build()).execute().body().string();
        // The chained assignment writes the new token both into the cache and into
        // User.access_token, replacing the seed user's token from setUp.
        ACache.get(Screens.app()).put("access_token", User.access_token
                = new JSONObject(login).getJSONObject("resultData").getString("access_token"));
        final Activity home = ecgHome();
        // With no records the home screen finishes itself and toasts that no report was found.
        Screens.waitFor(home::isFinishing);
        assertEquals("未查询到报告", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsOfATappedDayOpenTheirRecord() throws Exception {
        Activity home = ecgHome();
        // The More link opens the day list with a calendar; before any day is tapped it shows two
        // records.
        home.findViewById(R.id.tvMore).performClick();
        final Activity more = Screens.open(ReportTest.next(JCMoreReportActivity.class));
        final RecyclerView rv = more.findViewById(R.id.slSchedule).findViewById(R.id.rvScheduleList);
        Screens.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        Calendar day = ReportTest.daysAgo(2); // one record, 18:12:55
        // tapDay only hits days of the month on show, so when two days back falls in the previous
        // month the calendar pages back first.
        if (day.get(Calendar.MONTH) != ReportTest.daysAgo(0).get(Calendar.MONTH)) more.findViewById(R.id.ivCalendarLeft).performClick();
        ReportTest.tapDay(more, day);
        Screens.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // Gives the RecyclerView time to lay out its new child before getChildAt(0) is read.
        Screens.idle(100);
        assertTrue(text(rv.getChildAt(0), R.id.tv_report_time).endsWith("18:12:55"));
        // The click goes to the row's rl view; the opened record is checked by the id extra the
        // seed gives that record.
        rv.getChildAt(0).findViewById(R.id.rl).performClick();
        assertEquals("6a1d58b2e61f4c0d93b7a402", ReportTest.next(JCSingleECGActivity.class).getStringExtra("id"));
    }

    @Test
    public void alertCountOpensThatTypesRecordsByDay() throws Exception {
        Activity home = ecgHome();
        home.findViewById(R.id.rlPho).performClick();
        final Activity alert = Screens.open(ReportTest.next(JCAlertReportActivity.class));
        // tv1 may not exist until the content is laid out, hence the null check inside the wait.
        Screens.waitFor(() -> alert.findViewById(R.id.tv1) != null && "1次".equals(text(alert, R.id.tv1)));
        assertEquals("1次", text(alert, R.id.tv3)); // today: one early beat, one bradycardia
        // the range ChoseTimeAct sends back: the last ten days
        ChoseTimeMode range = new ChoseTimeMode();
        range.sT = ReportTest.fmt(ReportTest.daysAgo(10), "yyyy-MM-dd");
        range.eT = ReportTest.fmt(ReportTest.daysAgo(0), "yyyy-MM-dd");
        // Posted on the default EventBus, the range reaches the alert screen as if ChoseTimeAct
        // had returned it; the count in tv1 then covers the ten days back to today.
        EventBus.getDefault().post(range);
        Screens.waitFor(() -> "14次".equals(text(alert, R.id.tv1)));
        Screens.idle(100);
        // The first count row opens the details for type nsBeat.
        alert.findViewById(R.id.rl1).performClick();
        Intent open = ReportTest.next(JCAlertDetialActivity.class);
        assertEquals("nsBeat", open.getStringExtra("type"));
        final Activity detail = Screens.open(open);
        final ExpandableListView days = detail.findViewById(R.id.listView);
        // The details group records by day, newest first: four days with records, from today back
        // to five days ago, and the second group holds one record.
        Screens.waitFor(() -> days.getExpandableListAdapter().getGroupCount() == 4);
        assertEquals(ReportTest.fmt(ReportTest.daysAgo(0), "MM月dd日"), days.getExpandableListAdapter().getGroup(0));
        assertEquals(ReportTest.fmt(ReportTest.daysAgo(5), "MM月dd日"), days.getExpandableListAdapter().getGroup(3));
        assertEquals(1, days.getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void healthSummaryOfToday() throws Exception {
        Activity home = ecgHome();
        // The summary tile shows today's count in tv00 and the low and high rates; 58 and 84 are
        // the same bounds ReportTest expects on today's heart-rate report.
        home.findViewById(R.id.rlhz).performClick();
        final Activity hz = Screens.open(ReportTest.next(JCHZReportActivity.class));
        Screens.waitFor(() -> hz.findViewById(R.id.tv00) != null && "3次".equals(text(hz, R.id.tv00)));
        assertEquals("58bpm", text(hz, R.id.tv01));
        assertEquals("84bpm", text(hz, R.id.tv02));
    }

    /**
     * The Config qualifier runs this test on a 360 dp by 320 dp screen for the list gestures
     * below.
     */
    @Test
    @Config(qualifiers = "w360dp-h320dp")
    public void questionListLoadsPastTheEndAndOpensAMachineReport() throws Exception {
        // The question list is reached from the heart-rate report's rlzx row.
        ReportTest.hrReport().findViewById(R.id.rlzx).performClick();
        Activity found = Screens.open(ReportTest.next(FoundAct.class));
        final ListView list = found.findViewById(R.id.listView);
        Screens.waitFor(() -> list.getCount() == 3);
        loadMore(list);
        Screens.waitFor(() -> "未查询到更多报告".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list.getCount());

        // The first row opens a machine report scored 92 with a normal sinus rhythm and eight
        // leads.
        list.performItemClick(null, 0, 0);
        final Activity report = Screens.open(ReportTest.next(MachineReportDetailActivity.class));
        Screens.waitFor(() -> report.findViewById(R.id.sl_data).getVisibility() == View.VISIBLE);
        assertEquals("92", text(report, R.id.tv_health_rate));
        assertEquals("正常", text(report, R.id.tv_sinusrhythm));
        assertEquals(8, leads(report.findViewById(R.id.ecgStaticView)));
        assertDerivedLeads(report.findViewById(R.id.ecgStaticView));

        // a report scored 0 shows its 0
        list.performItemClick(null, 1, 1);
        // Row 1 is a report whose score is 0; await returns the field as read, so a failure shows
        // the actual text.
        Activity zero = Screens.open(ReportTest.next(MachineReportDetailActivity.class));
        assertEquals("0", ReportTest.await(zero, R.id.tv_health_rate, "0"));
    }

    @Test
    @Config(qualifiers = "w360dp-h320dp")
    public void allReportsRefreshLoadMoreAndOpenAHolterReport() throws Exception {
        // ECGAllReport is a fragment, so it is hosted in a plain FragmentActivity; commitNow adds
        // it synchronously, so its list exists on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ECGAllReport.newInstance("全部")).commitNow();
        final ListView list = host.findViewById(R.id.listView);
        Screens.waitFor(() -> list.getCount() == 5);
        // A downward pull of 250 dp asks for a refresh, after which the list must still hold 5
        // rows rather than 10.
        pull((View) list.getParent(), 250 * list.getResources().getDisplayMetrics().density);
        Screens.idle(100);
        Screens.waitFor(() -> list.getCount() == 5);
        loadMore(list);
        Screens.waitFor(() -> "未查询到更多报告".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, list.getCount());

        // Row 1 is a Holter report; its conclusion text and maximum rate of 121 come from the
        // seed.
        list.performItemClick(null, 1, 1);
        final Activity holter = Screens.open(ReportTest.next(HolterReportDetailActivity.class));
        Screens.waitFor(() -> holter.findViewById(R.id.sl_data).getVisibility() == View.VISIBLE);
        assertEquals("24小时动态心电图：窦性心律，偶发房性早搏", text(holter, R.id.tv_report));
        assertEquals("121", text(holter, R.id.tv_maxRate));
    }

    @Test
    public void twelveLeadPageDials() throws Exception {
        // The twelve-lead page needs no loaded data; the dial intent rlP starts is implicit, so it
        // is read with Screens.nextStarted, since ReportTest.next skips intents without a
        // component.
        Activity twe = Screens.open(new Intent(Screens.app(), JCTweActivity.class));
        twe.findViewById(R.id.rlP).performClick();
        Intent dial = Screens.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0123456789", dial.getDataString());
    }
}
