/*
 * Robolectric tests of app start from the launcher: the splash screen hands on after a delay, to
 * the guide on first use and to login once the cache marks firstUSE as notFirst.
 * Screens.idle(1600) advances the main looper's clock past that delay.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calnovo.baselibrary.util.ACache;
import com.norvorix.ecg.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstUseShowsGuideWhoseButtonOpensLogin() throws Exception {
        Activity splash = Screens.launch();
        assertTrue(splash instanceof SplashActivity);
        Screens.idle(1600);
        Intent guide = Screens.nextStarted();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        Activity g = Screens.open(guide);
        // The guide's button starts login and finishes the guide.
        g.findViewById(R.id.bt_save).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(g.isFinishing());
    }

    @Test
    public void laterStartsOpenLogin() throws Exception {
        // Marks the app as used before without logging in, so the splash goes straight to login.
        ACache.get(Screens.app()).put("firstUSE", "notFirst");
        Screens.launch();
        Screens.idle(1600);
        Activity login = Screens.open(Screens.nextStarted());
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
    }
}
