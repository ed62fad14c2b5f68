package com.norvorix.ecg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.calnovo.baselibrary.util.ACache;
import com.norvorix.ecg.model.User;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.BackendServer;

/** Test helper: starts the app from its manifest's launcher and follows the screens it opens. */
public final class Screens {
    private Screens() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The seed user of the backend stand-in. */
    public static final String PHONE = "13800138000";

    /**
     * Starts the backend stand-in and leaves the app in the state a login of the seed user leaves it
     * (tokens and profile in the cache and in User), as LoginApi.loginOnSuccess does.
     */
    public static void loggedIn() {
        String[] tokens = BackendServer.issueSession(PHONE);
        Map<String, String> p = BackendServer.profileOf(PHONE);
        ACache c = ACache.get(app());
        c.put("firstUSE", "notFirst");
        c.put("user_phone", User.userPhone = PHONE);
        c.put("access_token", User.access_token = tokens[0]);
        c.put("refresh_token", User.refresh_token = tokens[1]);
        c.put("nickname", User.nickname = p.get("nickname"));
        c.put("sex", User.sex = p.get("sex"));
        c.put("birsday", User.birsday = p.get("birthday"));
        c.put("height", User.height = p.get("height"));
        c.put("weight", p.get("weight"));
        User.weight = Integer.parseInt(p.get("weight"));
    }

    /** The activity the manifest names as the launcher, started with the launcher intent. */
    public static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return open(intent);
    }

    /** Builds the activity an intent names, as the system would start it. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The next screen the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Advances the main looper's clock. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads), at most 10 s. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = condition.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }
}
