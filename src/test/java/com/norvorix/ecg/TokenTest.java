/*
 * Robolectric tests of the token refresh the splash screen runs with the cached refresh token: a
 * success replaces both tokens and routes on, while a refused token or a non-JSON reply routes to
 * login. Each test starts from the seed login and launches the app through its launcher.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.calnovo.baselibrary.util.ACache;
import com.norvorix.ecg.model.User;
import com.norvorix.ecg.ui.login.LoginActivity;
import com.norvorix.ecg.ui.login.ScanningAndBindAct;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class TokenTest {

    @Test
    public void splashRefreshesTheCachedTokenAndRoutesOn() throws Exception {
        Screens.loggedIn();
        // The camera permission is granted first; with it the splash routes on to the bind screen.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA);
        ACache cache = ACache.get(Screens.app());
        String oldRefresh = cache.getAsString("refresh_token"), oldAccess = cache.getAsString("access_token");
        Screens.launch();
        // Waits until the cached refresh token changes, since the reply arrives on another thread.
        Screens.waitFor(() -> !oldRefresh.equals(cache.getAsString("refresh_token")));
        assertNotEquals(oldAccess, cache.getAsString("access_token"));
        // The new access token must also be held in User.
        assertEquals(cache.getAsString("access_token"), User.access_token);
        Screens.idle(1600);
        assertEquals(ScanningAndBindAct.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aRefusedTokenRoutesToLogin() throws Exception {
        Screens.loggedIn();
        ACache.get(Screens.app()).put("refresh_token", "not-a-token");
        Screens.launch();
        assertEquals(LoginActivity.class.getName(), Screens.waitFor(() -> {
            // Each round idles 100 ms and ends the wait on the first started intent, whichever
            // screen it names.
            Screens.idle(100);
            return Screens.nextStarted();
        }).getComponent().getClassName());
    }

    @Test
    public void anErrorPageInPlaceOfTheRefreshReplyRoutesToLogin() throws Exception {
        Screens.loggedIn();
        // The interceptor still sends the request and closes the real reply, then answers with
        // status 200 and an HTML page, so the client sees success with a body that is not JSON.
        OkGo.getInstance().addInterceptor(chain -> {
            chain.proceed(chain.request()).close();
            return new okhttp3.Response.Builder().request(chain.request()).protocol(okhttp3.Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("text/html"), "<html><body>Bad Gateway</body></html>")).build();
        });
        Screens.launch();
        assertEquals(LoginActivity.class.getName(), Screens.waitFor(() -> {
            Screens.idle(100);
            return Screens.nextStarted();
        }).getComponent().getClassName());
    }
}
