package com.valrara.beautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.support.libs.storage.PrefsStore;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.stub.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in server for each test, points the app at it, and drives the main looper while
 * requests answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * A new server for each test, stopped in stopServer.
     */
    protected StubServer server;

    @Before
    public void startServer() {
        // Port 0 lets the system pick a free port, so tests never contend for a fixed one.
        server = StubServer.start(0);
        // The app builds its request address from this property, so it must be set before any
        // activity or request.
        System.setProperty("beautiful.server", server.baseUrl());
        // the app keeps its preference files and user in static fields; start each test from empty ones
        SharedPrefs.getUserPrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        SharedPrefs.getRequestTimePrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // Both request-time stores are cleared, the app's and the library's, so no stored request
        // time carries into the next test.
        PrefsStore.getRequestTimePrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        UserManager.logout(RuntimeEnvironment.getApplication());
        // The rows are static and shared by every DeviceMedia instance, so they would also outlive
        // a test unless cleared here.
        DeviceMedia.rows.clear();
    }

    @After
    public void stopServer() {
        server.stop();
        // Robolectric destroys no activity, so a window left open would still lay out when a late
        // answer reaches it, even in the next test's start-up, when there is no application yet
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View window : windows.getWindowViews()) {
            // true removes the window at once instead of on a later looper turn.
            windows.removeView(window, true);
        }
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitUntil(Callable<Boolean> condition) {
        try {
            // 500 rounds with a 20 ms sleep each is about 10 s of real time, as the failure
            // message says. idle() runs only tasks already due and never moves the clock, so a
            // delayed task needs idleFor.
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // A condition that throws fails the test at once instead of being retried.
            throw new AssertionError(e);
        }
        fail("condition not met in 10 s");
    }

    /** Lets the app's timers run for the given time. */
    protected static void idleFor(long millis) {
        // Moves the looper's clock by millis and runs every task that comes due. It does not wait
        // for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that {@code from} started last, created and shown. */
    protected static <T extends Activity> T startedActivity(Activity from, Class<T> expected) {
        // Taking the intent consumes it, so each start can be checked only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The device's media store: answers every query with the rows put there, in the asked columns. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Each row must list its values in the order and number of the projection the app asks
         * for.
         */
        static final List<Object[]> rows = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are the caller's projection, and addRow throws when a row's
            // length differs from it.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Writes change nothing: insert gives no uri, and delete and update report 0 rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
