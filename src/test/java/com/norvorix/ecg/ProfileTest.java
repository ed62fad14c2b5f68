/*
 * Covers the two profile forms: first-time setup, reached by logging in a fresh phone, and the
 * edit screen of a logged-in user. open, pickWheel and pickDate drive the bottom picker dialogs
 * that rows open. save taps a button and checks the refusal toast. The setup test fills the fields
 * one at a time so each save names the next missing one, then compares the screen, the backend and
 * ACache. The edit test checks masked values, refusal of an unchanged save, and a new height
 * reaching the backend, the cache and an EventBus subscriber.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.calnovo.baselibrary.util.ACache;
import com.norvorix.ecg.model.InfoUpdateSucc;
import com.norvorix.ecg.ui.login.ScanningAndBindAct;
import com.norvorix.ecg.ui.login.SetUpInfoAct;
import com.norvorix.ecg.ui.login.ViewUserInfoAct;
import com.norvorix.ecg.view.WheelDatePickerV1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        // As in LoginTest, the backend publishes a version before any screen starts.
        BackendServer.publishVersion("1.0.7", 0, null);
    }

    /** Taps a row and returns the bottom dialog it opened. */
    static Dialog open(Activity a, int row) {
        a.findViewById(row).performClick();
        // A 10 ms idle lets the dialog show before the latest one is taken.
        Screens.idle(10);
        return ShadowDialog.getLatestDialog();
    }

    /** Turns the dialog's wheel to position and taps OK. */
    static void pickWheel(Activity a, int row, int position) {
        Dialog d = open(a, row);
        ((WheelPicker) d.findViewById(R.id.wheel_time_picker_hour)).setSelectedItemPosition(position);
        d.findViewById(R.id.btnOk).performClick();
        Screens.idle(10);
    }

    static void pickDate(Activity a, int row, int year, int month, int day) {
        Dialog d = open(a, row);
        WheelDatePickerV1 date = d.findViewById(R.id.wheel_date_picker);
        date.setSelectedYear(year);
        date.setSelectedMonth(month);
        ((WheelPicker) ((ViewGroup) date).getChildAt(2)).setSelectedItemPosition(day - 1);
        d.findViewById(R.id.btnOk).performClick();
        Screens.idle(10);
    }

    static void save(Activity a, int id, String refusal) {
        a.findViewById(id).performClick();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstProfileRefusesEachUnpickedFieldThenSavesAndOpensBindScreen() throws Exception {
        Activity login = LoginTest.loginScreen();
        String phone = LoginTest.newPhone();
        LoginTest.logIn(login, LoginTest.requestCode(login, phone));
        Screens.waitFor(login::isFinishing);
        Activity form = Screens.open(Screens.nextStarted());
        assertTrue(form instanceof SetUpInfoAct);

        // Each save names the first field still missing, in the order name, birthday, sex, height,
        // weight, so the fields are filled in that order.
        save(form, R.id.btnNext, "请输入姓名");
        ((EditText) form.findViewById(R.id.etName)).setText("王芳");
        save(form, R.id.btnNext, "请选择生日");
        pickDate(form, R.id.rlAge, 1990, 3, 7);
        save(form, R.id.btnNext, "请选择性别");
        Dialog sex = open(form, R.id.rlSex);
        sex.findViewById(R.id.rbWoMan).performClick();
        sex.findViewById(R.id.btnOk).performClick();
        save(form, R.id.btnNext, "请选择身高");
        pickWheel(form, R.id.rlzz, 165 - 110);
        save(form, R.id.btnNext, "请选择体重");
        pickWheel(form, R.id.rltz, 55 - 30);
        assertEquals("1990-03-07 女 165CM 55KG", text(form, R.id.tvValueAge) + " " + text(form, R.id.tvValueSex)
                + " " + text(form, R.id.tvValuezz) + " " + text(form, R.id.tvValuetz));

        form.findViewById(R.id.btnNext).performClick();
        // The next screen may start some time after the tap, so its intent is polled for.
        Intent next = Screens.waitFor(Screens::nextStarted);
        assertEquals(ScanningAndBindAct.class.getName(), next.getComponent().getClassName());
        Map<String, String> p = BackendServer.profileOf(phone);
        assertEquals("王芳 女 1990-03-07 165 55", p.get("nickname") + " " + p.get("sex") + " " + p.get("birthday")
                + " " + p.get("height") + " " + p.get("weight"));
        ACache c = ACache.get(form);
        assertEquals("王芳 女 1990-03-07 165 55", c.getAsString("nickname") + " " + c.getAsString("sex") + " "
                + c.getAsString("birsday") + " " + c.getAsString("height") + " " + c.getAsString("weight"));
    }

    public static class Events {
        /**
         * Counts the InfoUpdateSucc events delivered while this object is registered.
         */
        int updates;

        @Subscribe
        public void on(InfoUpdateSucc e) {
            updates++;
        }
    }

    @Test
    public void editProfileShowsMasksRefusesNoChangeAndSavesAChange() throws Exception {
        Screens.loggedIn();
        Map<String, String> before = BackendServer.profileOf(Screens.PHONE);
        Activity edit = Screens.open(new Intent(Screens.app(), ViewUserInfoAct.class));
        String name = before.get("nickname"), birthday = before.get("birthday");
        // The name is shown as its first character followed by two asterisks.
        assertEquals(name.substring(0, 1) + "**", text(edit, R.id.etName));
        // For a yyyy-MM-dd birthday, the screen keeps the first two characters and the day, with
        // four asterisks between them.
        assertEquals(birthday.substring(0, 2) + "****" + birthday.substring(8), text(edit, R.id.tvValueAge));

        // Saving with nothing changed is refused and the screen stays open.
        save(edit, R.id.bt_save, "未做任何更改");
        assertFalse(edit.isFinishing());

        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // Picks whichever of 180 and 181 differs from the stored height, so the save always
            // carries a change.
            int height = Integer.parseInt(before.get("height")) == 180 ? 181 : 180;
            pickWheel(edit, R.id.rldevice, height - 110);
            edit.findViewById(R.id.bt_save).performClick();
            // The screen finishes as soon as save is tapped, but the event comes later, hence the
            // wait for exactly one update.
            assertTrue(edit.isFinishing());
            Screens.waitFor(() -> events.updates == 1);
            Map<String, String> after = BackendServer.profileOf(Screens.PHONE);
            assertEquals(String.valueOf(height), after.get("height"));
            assertEquals(name, after.get("nickname"));
            assertEquals(birthday, after.get("birthday"));
            assertEquals(String.valueOf(height), ACache.get(edit).getAsString("height"));
            assertEquals(name, ACache.get(edit).getAsString("nickname"));
        } finally {
            // Unregistered in finally so the subscriber leaves the default bus even when an
            // assertion fails.
            EventBus.getDefault().unregister(events);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
