/*
 * Starts the server on the port in beautiful.port (8980 by default) and the app from
 * SplashActivity. For beautiful.seconds of wall time (20 by default), it follows each activity the
 * current one starts. For each, it prints the visible texts and saves a PNG to target/screens,
 * numbered in start order. Only the latest activity is watched, so a start made by an earlier one
 * is not followed. The server is stopped even when a step throws.
 */
package com.valrara.beautiful;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrara.beautiful.activity.SplashActivity;
import com.valrara.beautiful.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-in server and the app from its launcher under
 * Robolectric, lets its timers run, follows each activity it starts, and prints and screenshots
 * each screen. Not run by the test suite; run it with {@code mvn test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("beautiful.port", 8980));
        // Set before the first activity is built, so the app talks to this server.
        System.setProperty("beautiful.server", server.baseUrl());
        File screens = new File("target/screens");
        screens.mkdirs();
        try {
            Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
            int screen = 1;
            show(current, new File(screens, screen + "-" + current.getClass().getSimpleName() + ".png"));
            long end = System.currentTimeMillis() + Long.getLong("beautiful.seconds", 20) * 1000;
            while (System.currentTimeMillis() < end) {
                // Each pass runs 100 ms of looper time, then sleeps 20 ms of real time so answers
                // from other threads can be posted.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    // The started class is rebuilt from the intent's component name and created
                    // with that same intent, so its extras reach it.
                    current = Robolectric.buildActivity(type, next).setup().get();
                    screen++;
                    idle();
                    show(current, new File(screens, screen + "-" + type.getSimpleName() + ".png"));
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Twenty-five rounds of running due tasks with 20 ms sleeps, about half a second of real time,
     * let a new screen's first answers arrive before it is captured; unlike idleFor, this does not
     * move the clock.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("[screen] " + activity.getClass().getName() + " " + texts);
        // Bitmap.createBitmap rejects a zero size, so a window with no size still yields a 1x1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown also checks ancestors, so texts in hidden branches are left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
