/*
 * Drives the app's update check under Robolectric against the test backend. Each test publishes a
 * version with BackendServer, starts the app with started(), waits for the update dialog with
 * updateDialog() and may tap its upgrade button through upgrade(). The tests then check the
 * dialog's texts, the button's progress texts, the toasts and the next started activity. One test
 * follows a dismissable offer on the login screen to the installer intent and the file behind it.
 * One checks that version 1.0.7 brings no dialog, and one checks a forced offer on the main screen
 * whose download fails.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.calnovo.baselibrary.util.ACache;
import com.norvorix.ecg.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import cn.bluemobi.dylan.step.step.service.StepService;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.BackendServer;

/** The update check on the login and main screens, the download and the hand-over to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** The screen the app's start opens (splash, then login or main), once the splash has routed. */
    static Activity started() throws Exception {
        Screens.launch();
        // Each try idles the main looper for 100 ms and then asks for the next started intent.
        // Null means the splash has not started its next screen yet.
        Intent next = Screens.waitFor(() -> {
            Screens.idle(100);
            return Screens.nextStarted();
        });
        return Screens.open(next);
    }

    static Dialog updateDialog() throws Exception {
        return Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a dialog that is showing and whose title starts with 发现软件版本 counts. Any other
            // dialog, or none, gives null, so the wait goes on.
            return d != null && d.isShowing() && text(d, R.id.dialog_title).startsWith("发现软件版本") ? d : null;
        });
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Taps "立即升级" and records every text the button shows afterwards. */
    static List<String> upgrade(Dialog d) {
        TextView button = d.findViewById(R.id.dialog_posi_btn);
        List<String> texts = new ArrayList<>();
        // The watcher is added before the click so that the first text the download sets is
        // caught. The list keeps filling after upgrade returns, for as long as the download runs.
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        button.performClick();
        return texts;
    }

    @Test
    public void loginOffersNewVersionDownloadsItAndStartsTheInstaller() throws Exception {
        // Update code 0 makes the offer dismissable. The null URL leaves the package at the
        // server's own address for the version, which the test fetches again below.
        BackendServer.publishVersion("1.0.8", 0, null);
        ACache.get(Screens.app()).put("firstUSE", "notFirst");
        assertTrue(started() instanceof LoginActivity);
        Dialog d = updateDialog();
        assertEquals("发现软件版本1.0.8", text(d, R.id.dialog_title));
        assertEquals("修复心电数据上传失败的问题\n优化报告页面的加载速度\n", text(d, R.id.dialog_message));
        assertEquals("稍后再说", text(d, R.id.dialog_neg_btn));
        assertEquals(View.VISIBLE, d.findViewById(R.id.dialog_neg_btn).getVisibility());

        List<String> texts = upgrade(d);
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
        // The installer intent is the next activity started once the download ends. Waiting for it
        // also means the button texts checked below are complete.
        Intent install = Screens.waitFor(Screens::nextStarted);
        assertEquals("正在下载0%", texts.get(0));
        // Only the ends are checked: a text list such as [正在下载0%, …, 正在下载100%, 安装] passes whatever
        // percentages lie between.
        assertEquals("正在下载100%", texts.get(texts.size() - 2));
        assertEquals("安装", texts.get(texts.size() - 1));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.norvorix.jsy.fileprovider", install.getData().getAuthority());
        // the installer reads the downloaded package through the provider: the bytes the server serves
        byte[] served = new OkHttpClient().newCall(new Request.Builder()
                .url("https://api.vendor.example/app/download/ecg-1.0.8.apk").build()).execute().body().bytes();
        // The FileProvider is built with the ProviderInfo resolved for the intent's authority.
        // GET_META_DATA carries its paths meta-data, so the content resolver can open the install
        // URI.
        Robolectric.buildContentProvider(android.support.v4.content.FileProvider.class).create(Screens.app()
                .getPackageManager().resolveContentProvider(install.getData().getAuthority(), PackageManager.GET_META_DATA));
        // (not closed: closing a descriptor needs java.io opened to Robolectric on this JVM)
        InputStream in = Screens.app().getContentResolver().openInputStream(install.getData());
        // The buffer is one byte longer than the served bytes, so a longer file fills the spare
        // byte and fails the comparison. For example, with 1000 bytes served, got holds 1001, and
        // a 1000-byte file ends with n = 1000.
        byte[] got = new byte[served.length + 1];
        int n = 0;
        // read gives -1 at end of stream and 0 once the buffer is full, so the loop stops in
        // either case.
        for (int r; (r = in.read(got, n, got.length - n)) > 0; ) n += r;
        assertArrayEquals(served, java.util.Arrays.copyOf(got, n));
    }

    @Test
    public void sameVersionAsTheAppOffersNothing() throws Exception {
        // Update code 1 forces the dialog in the last test, so here the missing dialog comes from
        // the version check alone.
        BackendServer.publishVersion("1.0.7", 1, null);
        ACache.get(Screens.app()).put("firstUSE", "notFirst");
        started();
        for (int i = 0; i < 60; i++) { // the reply comes from the server within this time
            Screens.idle(0);
            Thread.sleep(25);
        }
        // Robolectric resets its shadows between tests, so any dialog shown in this test fails the
        // assertion, not only the update dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mainForcesUpdateWhenUpdCodeIs1AndFailedDownloadRestoresTheButton() throws Exception {
        // Update code 1 with a URL to a package the server is expected not to have, so the
        // download fails.
        BackendServer.publishVersion("1.0.9", 1, "https://api.vendor.example/app/download/missing.apk");
        Screens.loggedIn();
        ACache.get(Screens.app()).put("mac", "C0:FF:EE:00:00:01");
        // A bind to StepService gets the binder of a service set up here, so the main screen can
        // connect to it.
        shadowOf(Screens.app()).setComponentNameAndServiceForBindService(new ComponentName(Screens.app(), StepService.class),
                Robolectric.setupService(StepService.class).onBind(null));
        assertTrue(started() instanceof MainActivity);
        Dialog d = updateDialog();
        assertEquals("发现软件版本1.0.9", text(d, R.id.dialog_title));
        // For a forced update there is no dismiss button, and the dialog cannot be cancelled.
        assertEquals(View.GONE, d.findViewById(R.id.dialog_neg_btn).getVisibility());
        assertFalse(shadowOf(d).isCancelable());

        List<String> texts = upgrade(d);
        // startsWith lets the failure toast carry more text after the prompt.
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("下载失败,请重试"));
        // After the failure the button shows its first text again and the dialog stays up for a
        // retry, with no installer started.
        assertEquals("立即升级", text(d, R.id.dialog_posi_btn));
        assertEquals("正在下载0%", texts.get(0));
        assertTrue(d.isShowing());
        assertNull(Screens.nextStarted());
    }
}
