/*
 * Drives the phone-and-code login screen under Robolectric against BackendServer. loginScreen
 * launches the app with the guide marked as seen and takes the LoginActivity that the splash
 * opens. requestCode fills in the phone, taps, and reads the code the backend sent; logIn enters a
 * code and taps again. Every click goes through tap, which waits first, so the helpers run in
 * sequence on one activity. ProfileTest reuses these statics to reach a freshly logged-in state.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnovo.baselibrary.util.ACache;
import com.norvorix.ecg.ui.login.LoginActivity;
import com.norvorix.ecg.ui.login.ScanningAndBindAct;
import com.norvorix.ecg.ui.login.SetUpInfoAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs before each test so the backend already has a published version when the splash starts.
     */
    @Before
    public void setUp() {
        BackendServer.publishVersion("1.0.7", 0, null);
    }

    /** The login screen as a later start opens it (Splash with no session, guide already seen). */
    static Activity loginScreen() throws Exception {
        // Stored before launch so the splash reads this cache entry and goes to login rather than
        // the guide.
        ACache.get(Screens.app()).put("firstUSE", "notFirst");
        Screens.launch();
        // Gives the splash 1.6 s of idle time to start its next screen before the started intent
        // is taken.
        Screens.idle(1600);
        Activity login = Screens.open(Screens.nextStarted());
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /** Types the phone, taps the button (2 s after the last tap) and waits until the code row shows. */
    static String requestCode(Activity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        tap(login, R.id.btnLogin);
        // Waiting for the code row lets the send finish before the backend's last code for this
        // phone is read.
        Screens.waitFor(() -> login.findViewById(R.id.rlyzm).getVisibility() == View.VISIBLE);
        return BackendServer.lastSmsCode(phone);
    }

    static void tap(Activity a, int id) {
        // 2.1 s is just over the 2 s gap the button needs between taps, so every tap through this
        // helper is accepted.
        Screens.idle(2100);
        a.findViewById(id).performClick();
    }

    /** Enters the code and taps 登录. */
    static void logIn(Activity login, String code) throws Exception {
        ((EditText) login.findViewById(R.id.etPassword)).setText(code);
        tap(login, R.id.btnLogin);
    }

    static String newPhone() {
        // Eleven digits: 139 plus the random int zero-padded to eight places. For example, 0.0123
        // * 1e8 = 1230000 gives 13901230000. A fresh number per test normally means a phone the
        // backend has not seen.
        return "139" + String.format("%08d", (int) (Math.random() * 1e8));
    }

    @Test
    public void phoneIsCheckedThenCodeSentWithCountdownAndResend() throws Exception {
        Activity login = loginScreen();
        tap(login, R.id.btnLogin);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etPhone)).setText("1380013800");
        tap(login, R.id.btnLogin);
        assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.rlyzm).getVisibility());

        String phone = newPhone();
        String first = requestCode(login, phone);
        assertNotNull(first);
        assertEquals(View.GONE, login.findViewById(R.id.llP).getVisibility());
        assertEquals("验证码已发送至+86 " + phone, ((TextView) login.findViewById(R.id.ivPassword1)).getText().toString());
        assertEquals("登录", ((TextView) login.findViewById(R.id.btnLogin)).getText().toString());
        TextView resend = login.findViewById(R.id.tvYzm);
        Screens.waitFor(() -> resend.getText().toString().startsWith("还剩"));
        assertFalse(resend.isEnabled());

        // The countdown thread sleeps a real second per tick; each interrupt cuts one sleep short.
        Screens.waitFor(() -> {
            // Any thread whose class is nested in LoginActivity counts as the countdown thread.
            // Interrupting all of them on every poll lets the wait end without sleeping through
            // the full count.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getName().startsWith(LoginActivity.class.getName() + "$")) t.interrupt();
            }
            // Both conditions together mean the countdown has run out: the button is enabled again
            // and its text is back to the ss6 string.
            return resend.isEnabled() && login.getString(R.string.ss6).equals(resend.getText().toString());
        });
        resend.performClick();
        Screens.waitFor(() -> resend.getText().toString().startsWith("还剩"));
        assertNotEquals(first, BackendServer.lastSmsCode(phone));
    }

    @Test
    public void wrongCodeIsRefusedAndNewUserGoesToProfileWithPushIdRegistered() throws Exception {
        Activity login = loginScreen();
        String phone = newPhone();
        String code = requestCode(login, phone);
        // Any six digits other than the sent code: 000000, or 111111 when the sent code happens to
        // be 000000.
        logIn(login, code.equals("000000") ? "111111" : "000000");
        Screens.waitFor(() -> "验证码有误或手机号未进行授权".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        logIn(login, code);
        Screens.waitFor(login::isFinishing);
        assertEquals(SetUpInfoAct.class.getName(), Screens.nextStarted().getComponent().getClassName());
        ACache cache = ACache.get(login);
        assertEquals(phone, cache.getAsString("user_phone"));
        assertNotNull(cache.getAsString("access_token"));
        assertNotNull(cache.getAsString("refresh_token"));
        String regId = JPushInterface.getRegistrationID(login);
        assertFalse(regId.isEmpty());
        // The push id need not be on the backend yet when login finishes, so it is polled for.
        Screens.waitFor(() -> regId.equals(BackendServer.pushIdOf(phone)));
    }

    @Test
    public void knownUserIsAskedForCameraThenSentToBindScreen() throws Exception {
        Activity login = loginScreen();
        logIn(login, requestCode(login, Screens.PHONE));
        Screens.waitFor(login::isFinishing);
        ACache cache = ACache.get(login);
        Map<String, String> p = BackendServer.profileOf(Screens.PHONE);
        assertEquals(p.get("nickname") + p.get("sex") + p.get("weight"),
                cache.getAsString("nickname") + cache.getAsString("sex") + cache.getAsString("weight"));
        Screens.waitFor(() -> BackendServer.pushIdOf(Screens.PHONE) != null);

        Intent ask = Screens.nextStarted();
        Activity perm = Screens.open(ask);
        // The opened activity asks for camera permission first. No system dialog answers under
        // Robolectric, so the grant and the result callback are fed in by hand.
        assertEquals(Manifest.permission.CAMERA, shadowOf(perm).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA);
        perm.onRequestPermissionsResult(shadowOf(perm).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ScanningAndBindAct.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }
}
