/*
 * Walks the app's own screen flow, at most ten screens. Each screen is idled, written out, and
 * then polled for up to five seconds, in 100 ms steps, for the next activity it starts. A null
 * next intent ends the walk, as does the ten-screen limit, so screens that open each other in a
 * cycle cannot loop forever. write saves each screen as a text file and a PNG with the same
 * numbered base name, and texts gathers the text depth-first.
 */
package com.norvorix.ecg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import standin.BackendServer;

/**
 * The README's run command: starts the app from its manifest's launcher under Robolectric, with the backend
 * stand-in up, follows the screens the app itself opens, and writes each screen's visible text and a PNG
 * under target/run/. Not a test (surefire runs it only when named with -Dtest=AppRun).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        BackendServer.startOnce();
        File dir = new File("target/run");
        dir.mkdirs();
        Activity screen = Screens.launch();
        for (int n = 1; screen != null && n <= 10; n++) {
            // Lets pending layout and posted work run before the screen is captured.
            Screens.idle(100);
            write(screen, new File(dir, n + "-" + screen.getClass().getSimpleName()));
            Intent next = null;
            for (int waited = 0; next == null && waited < 5000; waited += 100) {
                Screens.idle(100);
                next = Screens.nextStarted();
            }
            // Screens.open builds and shows the next activity from the intent the current one
            // started.
            screen = next == null ? null : Screens.open(next);
        }
    }

    private static void write(Activity a, File base) throws Exception {
        View root = a.getWindow().getDecorView();
        try (PrintWriter out = new PrintWriter(base.getPath() + ".txt", "UTF-8")) {
            texts(root, out);
        }
        // createBitmap rejects a zero width or height, so a view not yet laid out still gets a
        // one-pixel bitmap.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(base.getPath() + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen: " + base.getName());
    }

    private static void texts(View v, PrintWriter out) {
        // isShown is false for a view inside a hidden parent as well, so whole hidden subtrees are
        // skipped.
        if (!v.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels are written. Empty texts add
        // no blank lines.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
