/*
 * Drives the app's wearable features under Robolectric against SimulatedWearable and
 * BackendServer. setUp resets the state shared between tests: the recording property, the
 * wearable, the published version, login, leftover zips, the workflow log and NotiMrg's statics.
 * It also registers a step-counter sensor and binds a created StepService. The helpers record
 * every activity and service controller they create, and tearDown destroys them in reverse order.
 * Recordings are written to temporary files whose path passes through a system property. Waits
 * either advance the looper only or also sleep in real time, for code that runs on the wall clock.
 */
package com.norvorix.ecg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnovo.baselibrary.util.ACache;
import com.norvorix.ecg.api.DataSave;
import com.norvorix.ecg.device.DevManager;
import com.norvorix.ecg.device.WorkFlowLogMrg;
import com.norvorix.ecg.ui.ecg.BleDataService;
import com.norvorix.ecg.ui.ecg.UserIndexMrg;
import com.norvorix.ecg.ui.login.ScanningAndBindAct;
import com.norvorix.ecg.view.ProgressBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.bluemobi.dylan.step.step.service.StepService;
import jpush.NotiMrg;
import standin.BackendServer;
import standin.wearable.Recording;
import standin.wearable.SimulatedWearable;

/** The wearable's jobs: bind, live tab, heart-rate alert, recording and upload, steps. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Filled by open, startedService and setUp, and emptied in tearDown, so no screen or service
     * outlives its test.
     */
    static final List<ActivityController<?>> activities = new ArrayList<>();
    static final List<ServiceController<?>> services = new ArrayList<>();
    Sensor stepSensor;

    @Before
    public void setUp() throws Exception {
        // Cleared first so a recording chosen by an earlier test never reaches this one's
        // wearable.
        System.clearProperty(Recording.PROPERTY);
        SimulatedWearable.reset();
        // Publishes the same version name as the app's manifest, 1.0.7.
        BackendServer.publishVersion("1.0.7", 0, null);
        Screens.loggedIn();
        // Removing leftover zips lets the zip-count checks start from zero.
        for (File f : zips()) f.delete();
        WorkFlowLogMrg.getLogFile(Screens.app()).delete();
        // NotiMrg keeps its builders and manager in statics: the JVM runs several app instances.
        for (String f : new String[]{"alertDialogBuilder", "mBuilder", "mNotificationManager"}) {
            // Each named static field is set to null through reflection, because the fields are
            // not reachable otherwise.
            java.lang.reflect.Field fd = NotiMrg.class.getDeclaredField(f);
            fd.setAccessible(true);
            fd.set(null, null);
        }
        // A fresh step-counter sensor is registered with the shadow SensorManager, so code looking
        // one up finds it and tests can send events to its listeners.
        stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf((SensorManager) Screens.app().getSystemService(Context.SENSOR_SERVICE)).addSensor(stepSensor);
        // Robolectric does not create bound services by itself, so the created StepService's
        // binder is registered for bindService on its component.
        ServiceController<StepService> step = Robolectric.buildService(StepService.class).create();
        services.add(step);
        shadowOf(Screens.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Screens.app(), StepService.class), step.get().onBind(null));
    }

    @After
    public void tearDown() {
        // Last opened first, each through pause, stop and destroy in lifecycle order.
        for (int i = activities.size() - 1; i >= 0; i--) activities.get(i).pause().stop().destroy();
        for (ServiceController<?> s : services) s.destroy();
        activities.clear();
        services.clear();
        System.clearProperty(Recording.PROPERTY);
    }

    /** Screens.open, keeping the controller so the screen is destroyed after the test. */
    static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component. asSubclass throws if it is not an Activity,
        // and setup runs the activity through to resumed and visible.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, intent).setup();
        activities.add(ac);
        return ac.get();
    }

    /** Starts the service the app asked to start, as the system would. */
    static Service startedService(Class<? extends Service> c) {
        // Takes started-service intents in order. Those for other classes are consumed and
        // dropped, and null is returned if none matches. startCommand passes flags 0 and start id
        // 1.
        for (Intent i; (i = shadowOf(Screens.app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(c.getName())) {
                ServiceController<? extends Service> sc = Robolectric.buildService(c, i).create().startCommand(0, 1);
                services.add(sc);
                return sc.get();
            }
        }
        return null;
    }

    /** The main screen with the wearable bound (as the bind screen leaves it), its live tab linked and streaming. */
    static MainActivity mainConnected() throws Exception {
        MainActivity main = mainBound();
        // Advances the looper so the connection's posted work and timers run, then polls until the
        // wearable reports it is streaming.
        Screens.idle(3000);
        Screens.waitFor(() -> SimulatedWearable.get().isStreaming());
        return main;
    }

    static MainActivity mainBound() throws Exception {
        // Stores the wearable's MAC as the bind screen would, so MainActivity finds a bound device
        // and asks for BleDataService.
        DevManager.getInstance().bindMac(Screens.app(), SimulatedWearable.MAC);
        MainActivity main = (MainActivity) open(new Intent(Screens.app(), MainActivity.class));
        assertNotNull(startedService(BleDataService.class));
        return main;
    }

    /** A recording: per second, a state line (HR, battery 77, charging from second chg on) and 250 samples. */
    static void useRecording(boolean flatLeadI, int chg, int... hr) throws Exception {
        StringBuilder sb = new StringBuilder("rate 250\n");
        for (int s = 0; s < hr.length; s++) {
            sb.append("state ").append(hr[s]).append(" 77 ").append(s >= chg ? 1 : 0).append(" 0 0\n");
            for (int k = 0; k < 250; k++) sb.append(flatLeadI ? 0 : k % 50 * 4).append(" 20 -30 40\n");
        }
        File f = File.createTempFile("rec", ".txt");
        Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        // The wearable reads the recording from the file path in this property.
        System.setProperty(Recording.PROPERTY, f.getPath());
    }

    /** Waits in real time (java.util.Timer and the code's clock checks), the looper's clock going along. */
    static void realWait(int seconds, java.util.concurrent.Callable<Boolean> cond) throws Exception {
        // Up to seconds * 5 rounds, each idling the looper 200 ms and sleeping 200 ms, so 45 means
        // about 45 real seconds. It fails if the condition still does not hold.
        for (int i = 0; i < seconds * 5 && !cond.call(); i++) {
            Screens.idle(200);
            Thread.sleep(200);
        }
        assertTrue(cond.call());
    }

    /**
     * For example, times(3, 72) gives {72, 72, 72}.
     */
    static int[] times(int n, int v) {
        int[] a = new int[n];
        java.util.Arrays.fill(a, v);
        return a;
    }

    static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    static String log() throws Exception {
        File f = WorkFlowLogMrg.getLogFile(Screens.app());
        // A missing log reads as empty text, so contains checks simply fail instead of throwing.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    static File[] zips() {
        // listFiles gives null when the directory is missing, and that becomes an empty array.
        File[] z = new File(DataSave.getRootPath(Screens.app())).listFiles((d, n) -> n.endsWith(".zip"));
        return z == null ? new File[0] : z;
    }

    static int notifications() {
        return shadowOf((NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void bindFindsWearableOpensMainAndConnects() throws Exception {
        Activity scan = open(new Intent(Screens.app(), ScanningAndBindAct.class));
        ListView list = scan.findViewById(R.id.lv_device);
        // Two seconds of looper time let the scan find the one wearable in range.
        Screens.idle(2000);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the only row binds it, so the MAC is stored under "mac" and the bind screen
        // starts MainActivity.
        shadowOf(list).performItemClick(0);
        assertEquals(SimulatedWearable.MAC, ACache.get(Screens.app()).getAsString("mac"));
        Activity main = open(Screens.nextStarted());
        assertTrue(main instanceof MainActivity);
        assertNotNull(startedService(BleDataService.class));
        Screens.idle(3000);
        Screens.waitFor(() -> SimulatedWearable.get().isStreaming());
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        // Checks what the app set on the wearable after connecting: power mode, clock and channel
        // count.
        assertEquals(2, SimulatedWearable.get().getPowerMode());
        assertNotNull(SimulatedWearable.get().getClock());
        assertEquals(4, SimulatedWearable.get().getChannels());
    }

    @Test
    public void scanFindingNothingSaysSo() throws Exception {
        SimulatedWearable.get().setInRange(false);
        Activity scan = open(new Intent(Screens.app(), ScanningAndBindAct.class));
        // Sixteen seconds of looper time let the scan run to its end with nothing found, so
        // nothing is bound.
        Screens.idle(16000);
        assertEquals(0, ((ListView) scan.findViewById(R.id.lv_device)).getAdapter().getCount());
        assertTrue(text(scan, R.id.tv_scan_state).getText().toString().startsWith("未找到设备"));
        assertNull(ACache.get(Screens.app()).getAsString("mac"));
    }

    @Test
    public void liveTabShowsMedianBatteryChargingCountAndConnectButton() throws Exception {
        // Battery 77 comes from every state line, and charging starts at second 12, after the ten
        // seconds whose median is shown.
        useRecording(false, 12, 80, 60, 90, 70, 100, 65, 85, 75, 95, 55, 72, 72, 72);
        MainActivity main = mainConnected();
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        Screens.idle(10500);
        // sorted first ten: 55 60 65 70 75 80 85 90 95 100 -> (75 + 80) / 2
        Screens.waitFor(() -> "77".equals(text(main, R.id.tv_heart_rate).getText().toString()));
        assertEquals("77%", text(main, R.id.tvBatty).getText().toString());
        // The record count shown is the backend's count for this phone.
        assertEquals(String.valueOf(BackendServer.recordCount(Screens.PHONE)), text(main, R.id.tv_count).getText().toString());
        main.findViewById(R.id.btnConn).performClick();
        assertEquals("已处于连接成功状态", ShadowToast.getTextOfLatestToast());
        Screens.idle(2000);
        // Two more seconds reach the charging seconds, and the battery text then gives way to the
        // charging label.
        Screens.waitFor(() -> "充电中".equals(text(main, R.id.tvBatty).getText().toString()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivCharge).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llbb).getVisibility());
    }

    @Test
    public void notBoundSaysSoAndConnectButtonAsksToBind() throws Exception {
        // setUp binds no wearable here, so the main screen reports it and does not start
        // BleDataService.
        Activity main = open(new Intent(Screens.app(), MainActivity.class));
        assertEquals("未绑定设备", ShadowToast.getTextOfLatestToast());
        assertNull(startedService(BleDataService.class));
        main.findViewById(R.id.btnConn).performClick();
        assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disconnectThenReconnects() throws Exception {
        MainActivity main = mainConnected();
        SimulatedWearable.get().loseLink();
        Screens.waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the link drops, the rate shows dashes and the connect button appears again.
        assertEquals("---", text(main, R.id.tv_heart_rate).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnConn).getVisibility());
        // Twelve seconds of looper time allow a reconnection attempt.
        Screens.idle(12000);
        Screens.waitFor(() -> SimulatedWearable.get().isStreaming());
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        // INVISIBLE rather than GONE, so the button keeps its place in the layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnConn).getVisibility());
        int before = BackendServer.recordCount(Screens.PHONE);
        // Thirty-one seconds of streaming after reconnecting pass the 30-second batch, so exactly
        // one more record must reach the backend.
        Screens.idle(31000);
        Screens.waitFor(() -> BackendServer.recordCount(Screens.PHONE) == before + 1);
    }

    @Test
    public void highRateAlertsAtMostEvery30sAndMarksTheRate() throws Exception {
        ACache.get(Screens.app()).put("isAlert", "true");
        ACache.get(Screens.app()).put("isAlertUP", "110");
        // Sixty seconds at 120, above the 110 upper bound. chg 999 is never reached, so the
        // battery never charges.
        useRecording(false, 999, times(60, 120));
        MainActivity main = mainConnected();
        // The 30 s start is the time before the short step in which the first dialog shows,
        // so it is never later than the app's own time of that dialog.
        long first = System.currentTimeMillis();
        // At most 21 steps of 500 ms, about 10.5 s of looper time, until the first dialog shows.
        for (int i = 0; i < 21 && ShadowDialog.getLatestDialog() == null; i++) {
            first = System.currentTimeMillis();
            Screens.idle(500);
        }
        Dialog d = Screens.waitFor(ShadowDialog::getLatestDialog);
        String msg = ((TextView) d.findViewById(R.id.dialog_message)).getText().toString();
        assertTrue(msg, msg.contains("120") && msg.contains("110"));
        // The alert posts one notification along with the dialog.
        assertEquals(1, notifications());
        assertEquals(Color.RED, text(main, R.id.tv_heart_rate).getCurrentTextColor());
        // Twenty-five seconds of looper time bring no second dialog, because the 30-second gap is
        // measured in real time.
        Screens.idle(25000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Then up to 45 real seconds for the second dialog, which must come at least 30 000 ms
        // after first.
        realWait(45, () -> ShadowDialog.getShownDialogs().size() == 2);
        assertTrue(System.currentTimeMillis() - first >= 30000);
    }

    @Test
    public void lowRateAlertsAndOutOfRangeReadingShowsLastTime() throws Exception {
        ACache.get(Screens.app()).put("isAlert", "true");
        ACache.get(Screens.app()).put("isAlertDown", "50");
        // Thirteen seconds at 42, below the lower bound 50, except second 11 at 200.
        int[] hr = times(13, 42);
        hr[11] = 200;
        useRecording(false, 999, hr);
        MainActivity main = mainConnected();
        // After 10.5 s the first ten seconds, all 42, are in, so a low-rate dialog names 42 and
        // the bound 50.
        Screens.idle(10500);
        Dialog d = Screens.waitFor(ShadowDialog::getLatestDialog);
        String msg = ((TextView) d.findViewById(R.id.dialog_message)).getText().toString();
        assertTrue(msg, msg.contains("42") && msg.contains("50"));
        assertEquals("42", text(main, R.id.tv_heart_rate).getText().toString());
        assertEquals(Color.RED, text(main, R.id.tv_heart_rate).getCurrentTextColor());
        Screens.idle(1000);
        // When the 200 reading arrives, the display keeps 42 and shows the time of that last
        // reading in the format the regex checks.
        Screens.waitFor(() -> text(main, R.id.tvTime).getVisibility() == View.VISIBLE);
        assertEquals("42", text(main, R.id.tv_heart_rate).getText().toString());
        assertTrue(text(main, R.id.tvTime).getText().toString().matches("\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void alertsOffShowNothing() throws Exception {
        ACache.get(Screens.app()).put("isAlert", "false");
        ACache.get(Screens.app()).put("isAlertUP", "110");
        // Twelve seconds at 120 exceed the bound 110, but with alerts off the rate shows with no
        // dialog and no notification.
        useRecording(false, 999, times(12, 120));
        MainActivity main = mainConnected();
        Screens.idle(11500);
        Screens.waitFor(() -> "120".equals(text(main, R.id.tv_heart_rate).getText().toString()));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, notifications());
    }

    @Test
    public void thirtySecondsOfEcgAreZippedUploadedAndDeleted() throws Exception {
        int before = BackendServer.recordCount(Screens.PHONE);
        mainConnected();
        // Thirty-one seconds of looper time pass one 30-second batch, which is zipped, uploaded
        // and then deleted.
        Screens.idle(31000);
        Screens.waitFor(() -> BackendServer.recordCount(Screens.PHONE) == before + 1);
        Screens.waitFor(() -> zips().length == 0);
        assertTrue(log().contains("心电文件上传成功"));
    }

    @Test
    public void flatLeadIDiscardsTheBatch() throws Exception {
        int before = BackendServer.recordCount(Screens.PHONE);
        // A recording from the project's stubs in which the lead-off condition shows.
        System.setProperty(Recording.PROPERTY, "stubs/wearable/recording-leadoff.txt");
        mainConnected();
        Screens.idle(31000);
        Screens.waitFor(() -> log().contains("导联脱落"));
        // The lead-off batch leaves no zip, logs no upload start and adds no record to the
        // backend.
        assertEquals(0, zips().length);
        assertFalse(log().contains("开始上传心电数据"));
        assertEquals(before, BackendServer.recordCount(Screens.PHONE));
    }

    @Test
    public void aZipThatFailsIsNotLeftForUpload() throws Exception {
        File dir = new File(DataSave.getRootPath(Screens.app()));
        dir.mkdirs();
        File zip = new File(dir, "20200101000000.zip");
        try {
            // The .txt source does not exist, so zipFile must throw, and no partly written zip may
            // be left behind.
            new DataSave(Screens.app()).zipFile(new File(dir, "20200101000000.txt").getPath(), zip.getPath());
            fail("a failed zip must be reported");
        } catch (Exception expected) {
        }
        assertFalse(zip.exists());
    }

    @Test
    public void derivedLeadsOfAFrameHaveTheStandardSigns() throws Exception {
        // one four-channel group: I = 100 (0x864), II = 300 (0x92C), then V2 and V5
        int[] frame = {0xAA, 0xAA, 0x01, 0x07, 0x00, 0x64, 0x89, 0x2C, 0x00, 0x00, 0x00, 0x00};
        Map<Integer, ArrayList<Float>> leads = DevManager.getInstance().dataPackedConvert15(frame);
        assertEquals(100f, leads.get(0).get(0), 0f);
        assertEquals(300f, leads.get(1).get(0), 0f);
        // The expected values are worked from I = 100 and II = 300: aVR = -(100 + 300) / 2 = -200.
        assertEquals(-200f, leads.get(3).get(0), 0f); // aVR = -(I + II) / 2
        // aVL = 100 - 300 / 2 = -50.
        assertEquals(-50f, leads.get(4).get(0), 0f); // aVL = I - II / 2
    }

    /** A zip named as DataSave names it, minutesAgo old, holding the given text. */
    static File leftover(int minutesAgo, String text) throws Exception {
        File dir = new File(DataSave.getRootPath(Screens.app()));
        dir.mkdirs();
        // The name is the time minutesAgo before now, in the same yyyyMMddHHmmss form. 60000L
        // keeps the product in long arithmetic.
        String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        File f = new File(dir, name + ".zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            z.putNextEntry(new ZipEntry(name + ".txt"));
            z.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    @Test
    public void leftoverFileIsUploadedWhenServiceStartsAndAFailedOneIsKept() throws Exception {
        // The header's start time is 1 200 000 ms, 20 minutes, ago, and it names 30000 samples.
        // The loop then writes exactly 30000 comma-separated values, 2048 plus the 0 to 196
        // sawtooth.
        StringBuilder sb = new StringBuilder("[a-ecg|V3.0|P2.0][u][1|holter|250|4][1|" + (System.currentTimeMillis() - 1200000) + "|30000][|][0|0][][0][][]\r\n");
        for (int i = 0; i < 30000; i++) sb.append(i > 0 ? "," : "").append(2048 + i % 50 * 4);
        int before = BackendServer.recordCount(Screens.PHONE);
        File good = leftover(20, sb.toString());
        File bad = leftover(21, "not an ecg file");
        File recent = leftover(5, sb.toString());
        // With the wearable out of range, any upload can only come from the leftover zips.
        SimulatedWearable.get().setInRange(false);
        mainBound();
        // The phrase appears twice, for the good and the bad file, so split gives three parts,
        // provided text follows the last occurrence (split drops trailing empty parts).
        Screens.waitFor(() -> !good.exists() && log().split("离线心电文件上传").length == 3);
        assertEquals(before + 1, BackendServer.recordCount(Screens.PHONE));
        assertTrue(bad.exists());
        // The unreadable file is kept, and the five-minute-old file is not treated as a leftover.
        assertTrue(recent.exists());
    }


    @Test
    public void stepsRaiseCountShowOnStepTabAndArePosted() throws Exception {
        MainActivity main = (MainActivity) open(new Intent(Screens.app(), MainActivity.class));
        SensorManager sm = (SensorManager) Screens.app().getSystemService(Context.SENSOR_SERVICE);
        // Switches to the second tab, which holds the step views.
        MainTest.tab(main, 1);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(new float[]{100}).build());
        // The counter jumps from 100 to 2100, so 2000 steps are counted from the first reading.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(new float[]{2100}).build());
        Screens.idle(100);
        assertEquals("2000", text(main, R.id.tv_step).getText().toString());
        int weight = Integer.parseInt(ACache.get(Screens.app()).getAsString("weight"));
        // For 2000 steps the calories shown equal the stored weight.
        assertEquals(String.valueOf(weight), text(main, R.id.tvCal).getText().toString());
        assertEquals("1.2", text(main, R.id.tvMile).getText().toString());
        assertTrue(text(main, R.id.tvSuss).getText().toString().startsWith("您今天运动不足"));
        int index = ((ProgressBarView) main.findViewById(R.id.pb)).getProgress();
        // The ring shows the same index UserIndexMrg computes for 2000 steps, which falls within
        // 70 to 99.
        assertEquals(UserIndexMrg.getUserIndex(main, 2000), index);
        assertTrue(index >= 70 && index <= 99);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Steps are posted on a real-time timer, so this waits up to 45 real seconds for the
        // backend to hold today's 2000.
        realWait(45, () -> "2000".equals(BackendServer.stepsOf(Screens.PHONE).get(today)));
        assertEquals("2000", BackendServer.stepsOf(Screens.PHONE).get(today));
    }

    @Test
    public void stepsAfterTheMainScreenClosedLeaveItsViewsAlone() throws Exception {
        // Built directly rather than through open, so tearDown never touches it, and the test
        // destroys it itself.
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup();
        ProgressBarView pb = ac.get().findViewById(R.id.pb);
        int shown = pb.getProgress();
        ac.pause().stop().destroy();
        SensorManager sm = (SensorManager) Screens.app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(new float[]{100}).build());
        // Five thousand steps arrive after the screen is destroyed, and its progress view must
        // keep the value it showed before.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(new float[]{5100}).build());
        Screens.idle(100);
        assertEquals(shown, pb.getProgress());
    }
}
