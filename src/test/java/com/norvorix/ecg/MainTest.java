/*
 * Exercises MainActivity with a wearable set up by DeviceTest. It covers the three tabs, the side
 * drawer and its rows, the Back key, unbinding, logging out, the timed token refresh, and EventBus
 * updates reaching views of rebuilt fragments. Each test borrows DeviceTest's setup and teardown
 * through the common field and opens the screen through DeviceTest.open. Started intents are read
 * from Screens in the order the app fires them, so each click is checked right after it.
 * Robolectric draws no frames, so settle advances the drawer by hand, and tab idles after each
 * click before anything is asserted.
 */
package com.norvorix.ecg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calnovo.baselibrary.util.ACache;
import com.norvorix.ecg.device.DevManager;
import com.norvorix.ecg.device.ecg.ChargingData;
import com.norvorix.ecg.model.AllReportBeanV1;
import com.norvorix.ecg.model.InfoUpdateSucc;
import com.norvorix.ecg.model.User;
import com.norvorix.ecg.ui.ecg.BleDataService;
import com.norvorix.ecg.ui.ecg.ECGMonitorFragment;
import com.norvorix.ecg.ui.ecg.FoundFragment;
import com.norvorix.ecg.ui.ecg.StepFragment;
import com.norvorix.ecg.ui.ecg.StepUpdate;
import com.norvorix.ecg.ui.login.LoginActivity;
import com.norvorix.ecg.ui.login.ScanningAndBindAct;
import com.norvorix.ecg.ui.login.SettingActivity;
import com.norvorix.ecg.ui.login.ViewUserGuideAct;
import com.norvorix.ecg.ui.login.ViewUserInfoAct;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import standin.wearable.SimulatedWearable;

/** The main screen around the wearable: tabs, drawer, Back, unbind, log out, token refresh, name refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * A DeviceTest instance used only for its per-test setup and teardown, so this class starts
     * from the same device state.
     */
    final DeviceTest common = new DeviceTest();

    @Before
    public void setUp() throws Exception {
        common.setUp();
    }

    @After
    public void tearDown() {
        common.tearDown();
    }

    static MainActivity main() throws Exception {
        return (MainActivity) DeviceTest.open(new Intent(Screens.app(), MainActivity.class));
    }

    static void tab(MainActivity main, int i) {
        MagicIndicator bar = main.findViewById(R.id.magic_indicator);
        ((View) ((CommonNavigator) bar.getNavigator()).getPagerTitleView(i)).performClick();
        Screens.idle(500);
    }

    static Fragment shown(MainActivity main) {
        // The first fragment that is not hidden counts as the visible tab; returns null when none
        // is visible or none exist yet.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (!f.isHidden()) return f;
        return null;
    }

    /** Robolectric draws no frames: step the drawer's slide as frames would. */
    static void settle(DrawerLayout d) {
        // 30 steps of 50 ms give 1.5 s in all, with computeScroll after each step so the drawer's
        // scroller moves towards its end position.
        for (int i = 0; i < 30; i++) {
            Screens.idle(50);
            d.computeScroll();
        }
    }

    static String started() {
        return Screens.nextStarted().getComponent().getClassName();
    }

    @Test
    public void threeTabsSwitch() throws Exception {
        MainActivity main = main();
        assertTrue(shown(main) instanceof ECGMonitorFragment);
        tab(main, 1);
        assertTrue(shown(main) instanceof StepFragment);
        MagicIndicator bar = main.findViewById(R.id.magic_indicator);
        View t1 = (View) ((CommonNavigator) bar.getNavigator()).getPagerTitleView(1);
        // Tab 1's title is expected in this highlight colour once it is selected.
        assertEquals(Color.parseColor("#FF003993"), ((TextView) t1.findViewById(R.id.title_text)).getCurrentTextColor());
        tab(main, 2);
        // Once every tab has been visited, all three fragments exist while only one is shown.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
        assertFalse(shown(main) instanceof StepFragment || shown(main) instanceof ECGMonitorFragment);
        tab(main, 0);
        assertTrue(shown(main) instanceof ECGMonitorFragment);
    }

    /** Destroys and recreates the shown tab's view, the fragment itself staying. */
    static void recreateView(MainActivity main) {
        Fragment f = shown(main);
        // commitNow applies each transaction at once. Detach destroys the view and attach builds a
        // new one on the same fragment, which the two event tests below rely on.
        main.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
    }

    @Test
    public void liveTabWithARecreatedViewStillShowsDeviceEvents() throws Exception {
        MainActivity main = main();
        recreateView(main);
        ChargingData charging = new ChargingData();
        charging.state = 1;
        EventBus.getDefault().post(charging);
        // The event is posted after the view was rebuilt, so the text must land in the new
        // tvBatty.
        assertEquals("充电中", ((TextView) main.findViewById(R.id.tvBatty)).getText().toString());
    }

    @Test
    public void stepTabWithARecreatedViewStillShowsSteps() throws Exception {
        MainActivity main = main();
        tab(main, 1);
        recreateView(main);
        StepUpdate steps = new StepUpdate();
        steps.stepCount = 2000;
        EventBus.getDefault().post(steps);
        assertEquals("2000", ((TextView) main.findViewById(R.id.tv_step)).getText().toString());
    }

    static AllReportBeanV1.ItemsBean report(String id, String time) {
        AllReportBeanV1.ItemsBean r = new AllReportBeanV1.ItemsBean();
        r.s_id = id;
        r.p_updateTime = time;
        return r;
    }

    @Test
    public void reportListKeepsReportsOfTheSameTime() throws Exception {
        // Two reports share a time. The expected order bca keeps both, newest first, with b ahead
        // of c as given.
        List<AllReportBeanV1.ItemsBean> sorted = FoundFragment.sortListDesc(Arrays.asList(
                report("a", "2025-06-10 09:00:00"), report("b", "2025-06-12 09:31:40"), report("c", "2025-06-12 09:31:40")));
        assertEquals(3, sorted.size());
        assertEquals("bca", sorted.get(0).s_id + sorted.get(1).s_id + sorted.get(2).s_id);
    }

    @Test
    public void drawerOpensFromMenuIconsAndRowsOpenTheirScreens() throws Exception {
        MainActivity main = main();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.ivMm).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.findViewById(R.id.ll_profile).performClick();
        // started() pulls intents in the order they were fired, so each row's click is followed
        // directly by its own check.
        assertEquals(ViewUserInfoAct.class.getName(), started());
        main.findViewById(R.id.ll_guide).performClick();
        Intent guide = Screens.nextStarted();
        assertEquals(ViewUserGuideAct.class.getName(), guide.getComponent().getClassName());
        main.findViewById(R.id.ll_unbind).performClick();
        assertEquals(ScanningAndBindAct.class.getName(), started());
        main.findViewById(R.id.ll_warn).performClick();
        assertEquals(SettingActivity.class.getName(), started());
        // The guide intent saved above is opened only now, to check that its image is on screen.
        Activity g = DeviceTest.open(guide);
        assertTrue(g.findViewById(R.id.iv_guide).isShown());
        // The test expects the drawer to be closed after this call, given the state the menu tap
        // and row clicks left.
        main.openDrawer();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        tab(main, 1);
        // On the step tab, the title bar's first child acts as the menu icon and must open the
        // drawer as well.
        View stepMenu = ((android.view.ViewGroup) main.findViewById(R.id.titleBar)).getChildAt(0);
        stepMenu.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backClosesDrawerThenTwiceLeaves() throws Exception {
        MainActivity main = main();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.openDrawer();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back with the drawer open is consumed and only closes it; nothing is started.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(Screens.nextStarted());
        // A second Back shows the exit hint but still starts nothing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("点击两次退出", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted());
        // A third Back, the second after the hint, sends a home intent and leaves the activity
        // running instead of finishing it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Intent home = Screens.nextStarted();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void unbindStopsServiceAndClearsMac() throws Exception {
        // Binding a MAC first makes the drawer label show the unbind text checked below.
        DevManager.getInstance().bindMac(Screens.app(), SimulatedWearable.MAC);
        MainActivity main = main();
        TextView label = main.findViewById(R.id.tv_device_bind);
        assertEquals("解除设备绑定", label.getText().toString());
        main.findViewById(R.id.ll_unbind).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirming is expected to stop BleDataService, store an empty mac, and reset the label
        // to ss103.
        d.findViewById(R.id.dialog_posi_btn).performClick();
        assertEquals(BleDataService.class.getName(), shadowOf(Screens.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals("", ACache.get(Screens.app()).getAsString("mac"));
        assertEquals(main.getString(R.string.ss103), label.getText().toString());
    }

    @Test
    public void logOutClearsSessionAndOpensLogin() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.ll_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_posi_btn).performClick();
        ACache c = ACache.get(Screens.app());
        // All four must be empty strings. Had any been null, concatenation would put the text null
        // into the result and the check would fail.
        assertEquals("", c.getAsString("refresh_token") + c.getAsString("user_phone") + c.getAsString("sex") + c.getAsString("access_token"));
        assertEquals("", User.access_token);
        Intent login = Screens.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Together the two flags start login in a fresh task that replaces the old one, so Back
        // cannot return to the main screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void tokenIsRefreshedEveryEightHours() throws Exception {
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class);
        final long[] when = new long[2];
        final TimerTask[] task = new TimerTask[1];
        // Set before setup() so that the activity's schedule call during setup is captured here
        // and no real timer runs.
        ac.get().tokenTimer = new Timer() {
            @Override
            public void schedule(TimerTask t, long delay, long period) {
                task[0] = t;
                when[0] = delay;
                when[1] = period;
            }
        };
        ac.setup();
        // 8 * 3600 * 1000 = 28,800,000 ms, used both as the first delay and as the period.
        assertEquals(8 * 3600 * 1000L, when[0]);
        assertEquals(8 * 3600 * 1000L, when[1]);
        String old = ACache.get(Screens.app()).getAsString("access_token");
        // Running the captured task by hand takes the place of eight hours passing.
        task[0].run();
        Screens.waitFor(() -> !old.equals(ACache.get(Screens.app()).getAsString("access_token")));
        // After the cache holds a new token, the static User.access_token is expected to equal it.
        assertEquals(ACache.get(Screens.app()).getAsString("access_token"), User.access_token);
        // Ends the hand-built activity's lifecycle so it does not outlast the test.
        ac.pause().stop().destroy();
    }

    @Test
    public void infoUpdateRefreshesDrawerName() throws Exception {
        MainActivity main = main();
        // The event carries no data, so the static nickname is set first; the drawer is expected
        // to show it on receipt.
        User.nickname = "新昵称";
        EventBus.getDefault().post(new InfoUpdateSucc());
        assertEquals("新昵称", ((TextView) main.findViewById(R.id.tv_phone_number)).getText().toString());
    }
}
