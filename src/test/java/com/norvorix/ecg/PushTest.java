/*
 * Checks what a pushed custom message does while MainActivity is up. setUp logs in, stores a
 * device mac, and resets NotiMrg's statics. It then answers StepService binding with a real
 * service's binder, launches the app, and opens the main screen the splash starts. push delivers a
 * message, and the tests read notification 102 and the latest alert dialog. The cases are a JSON
 * message, a second one inside the 30 s hold, a non-JSON message, and an alert shown after the
 * main screen is rebuilt.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.TextView;

import com.calnovo.baselibrary.util.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.bluemobi.dylan.step.step.service.StepService;
import jpush.NotiMrg;
import standin.BackendServer;

/** A pushed custom message on the main screen: notification and alert, at most one per 30 s. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        BackendServer.publishVersion("1.0.7", 0, null);
        Screens.loggedIn();
        // A stored mac makes the launch treat the user as having a bound device, which sends the
        // splash to main.
        ACache.get(Screens.app()).put("mac", "C0:FF:EE:00:00:01");
        // NotiMrg keeps its builders and manager in statics, and this JVM runs one app per test.
        for (String f : new String[]{"alertDialogBuilder", "mBuilder", "mNotificationManager"}) {
            java.lang.reflect.Field fd = NotiMrg.class.getDeclaredField(f);
            fd.setAccessible(true);
            fd.set(null, null);
        }
        // Binding to StepService is answered with the binder of a service Robolectric built, so
        // the main screen's bind succeeds.
        shadowOf(Screens.app()).setComponentNameAndServiceForBindService(new ComponentName(Screens.app(), StepService.class),
                Robolectric.setupService(StepService.class).onBind(null));
        nm = (NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // the app starts as a logged-in user with a bound device: splash -> main
        Screens.launch();
        // Polls in 100 ms steps until the splash has started its next screen.
        Intent main = Screens.waitFor(() -> {
            Screens.idle(100);
            return Screens.nextStarted();
        });
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Screens.open(main);
    }

    /** The push service delivers a custom message as this broadcast to the app's receivers. */
    static void push(String message) {
        Intent i = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        i.addCategory("com.norvorix.ecgwear");
        i.putExtra("cn.jpush.android.MESSAGE", message);
        Screens.app().sendBroadcast(i);
        // Idling once runs the receivers the broadcast queued.
        Screens.idle(0);
    }

    static String alertText(Dialog d) {
        return ((TextView) d.findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void messageShowsNotificationAndAlertAndHoldsBackTheNextWithin30s() throws Exception {
        push("{\"type\":\"1\",\"data\":\"心率异常\",\"resultCode\":\"200\",\"resultMsg\":\"ok\"}");
        // The message lands in notification 102, whose big text carries the JSON's data field.
        Notification n = shadowOf(nm).getNotification(102);
        assertEquals("心率异常", n.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("报警提醒", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("心率异常", alertText(d));

        // the clock the throttle reads is the real one: the next message comes at once
        d.dismiss();
        // Sent straight after the first, inside the 30 s hold, so neither a new notification nor
        // the alert is expected.
        push("{\"type\":\"1\",\"data\":\"第二条\"}");
        assertEquals(1, shadowOf(nm).size());
        assertEquals("心率异常", shadowOf(nm).getNotification(102).extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());
        assertFalse(d.isShowing());
        // The dismissed dialog still holds the first text, so the second message never reached it.
        assertEquals("心率异常", alertText(d));
    }

    @Test
    public void messageThatIsNotJsonIsDropped() throws Exception {
        push("心率异常");
        // Text that does not parse as JSON posts no notification.
        assertNull(shadowOf(nm).getNotification(102));
        Dialog d = ShadowDialog.getLatestDialog();
        // Either no dialog was ever shown, or the latest one lacks the text.
        assertTrue(d == null || !alertText(d).contains("心率异常"));
    }

    @Test
    public void alertAfterTheScreenIsMadeAgainShowsOnTheNewScreen() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        NotiMrg.showAlertDialog(first.get(), "心率异常");
        first.pause().stop().destroy();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotiMrg.showAlertDialog(second, "第二条");
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's base context must be the second activity, so the alert is tied to the
        // living screen and not the destroyed one.
        assertSame(second, ((ContextWrapper) d.getContext()).getBaseContext());
        assertTrue(d.isShowing());
        assertEquals("第二条", alertText(d));
    }
}
