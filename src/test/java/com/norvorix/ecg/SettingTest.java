/*
 * Robolectric tests of the alert limits on the settings screen: an upper and a lower heart-rate
 * limit picked from wheels and saved to the cache under separate keys per mode, with the 出警 mode's
 * keys ending in CHU. setUp logs the seed user in, clears MyApplication.isChujin and sets User.age
 * to 35, the age the 出警 defaults are computed from.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Switch;

import com.calnovo.baselibrary.util.ACache;
import com.norvorix.ecg.model.User;
import com.norvorix.ecg.ui.login.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void setUp() {
        Screens.loggedIn();
        MyApplication.isChujin = false;
        User.age = 35;
    }

    static Activity settings() throws Exception {
        return Screens.open(new Intent(Screens.app(), SettingActivity.class));
    }

    static String limits(Activity a) {
        // Upper and lower fields joined by a slash, so two empty fields read as "/".
        return ProfileTest.text(a, R.id.et_up) + "/" + ProfileTest.text(a, R.id.et_down);
    }

    static String cached(String up, String down) {
        // The same form read from two cache keys, to compare with the fields.
        return ACache.get(Screens.app()).getAsString(up) + "/" + ACache.get(Screens.app()).getAsString(down);
    }

    @Test
    public void limitsArePickedAndSavedUnderTheKeysOfEachMode() throws Exception {
        Activity s = settings();
        // Alerts start switched on with 100/45.
        assertTrue(((Switch) s.findViewById(R.id.switch1)).isChecked());
        assertEquals("100/45", limits(s));
        // Wheel positions add to a base: 30 on the upper wheel gives 130, 12 on the lower gives
        // 52, and 20 on the upper later gives 120.
        ProfileTest.pickWheel(s, R.id.rlup, 30);
        ProfileTest.pickWheel(s, R.id.rldown, 12);
        assertEquals("130/52", limits(s));
        s.findViewById(R.id.bt_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving toasts success and closes the screen.
        assertTrue(s.isFinishing());
        assertEquals("130/52", cached("isAlertUP", "isAlertDown"));

        s = settings();
        // switch2 moves to 出警 mode with its own defaults.
        s.findViewById(R.id.switch2).performClick();
        assertEquals("出警模式", ProfileTest.text(s, R.id.tvMode));
        // 出警 defaults for a 35-year-old man: (220 - 35 - 15) * 0.8 and 55
        assertEquals("136/55", limits(s));
        ProfileTest.pickWheel(s, R.id.rlup, 20);
        s.findViewById(R.id.bt_save).performClick();
        assertEquals("120/55", cached("isAlertUPCHU", "isAlertDownCHU"));
        // Saving in 出警 mode leaves the normal mode's keys as they were.
        assertEquals("130/52", cached("isAlertUP", "isAlertDown"));
    }

    @Test
    public void limitsAreRefusedWhileAlertsAreOff() throws Exception {
        Activity s = settings();
        // Turning alerts off stores isAlert at once, before any save, and empties both fields.
        s.findViewById(R.id.switch1).performClick();
        assertEquals("false", ACache.get(s).getAsString("isAlert"));
        assertEquals("/", limits(s));
        // The latest dialog before the taps; it must still be the latest after each tap, so no
        // picker opened.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int row : new int[]{R.id.rlup, R.id.rldown}) {
            // Cleared each round so the toast read belongs to this row.
            ShadowToast.reset();
            s.findViewById(row).performClick();
            Screens.idle(10);
            assertEquals("请先打开报警开关", ShadowToast.getTextOfLatestToast());
            assertSame(before, ShadowDialog.getLatestDialog());
        }
        s.findViewById(R.id.bt_save).performClick();
        // Saving with alerts off keeps the cached limits of 100/45.
        assertEquals("100/45", cached("isAlertUP", "isAlertDown"));

        s = settings();
        // The off state is restored when the screen opens again, and switching on refills the
        // stored limits.
        assertFalse(((Switch) s.findViewById(R.id.switch1)).isChecked());
        s.findViewById(R.id.switch1).performClick();
        assertEquals("true", ACache.get(s).getAsString("isAlert"));
        assertEquals("100/45", limits(s));
    }
}
