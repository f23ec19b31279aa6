/*
 * Holds process-wide static settings and a shared background executor: a tracing flag read from
 * user preferences at class load, a Samsung brand check, and a pool of 3 to 6 named threads.
 */
package com.valrara.beautiful.common2;

import android.os.Build;

import com.support.libs.storage.AppPaths;
import com.valrara.beautiful.BeautifulApp;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor extends AppPaths {

    /**
     * Read once when the class loads through BeautifulApp.instance, so that instance must already
     * be set; later preference changes are not seen unless the field is assigned.
     */
    public static boolean tracingEnabled = SharedPrefs.getBooleanValue(BeautifulApp.instance, "pref_enable_tracing", false);

    public static final boolean isSamsung;

    private static final BlockingQueue<Runnable> taskQueue;

    private static final ThreadFactory threadFactory;

    public static final Executor executor;

    static {
        isSamsung = "samsung".equalsIgnoreCase(Build.BRAND);

        taskQueue = new LinkedBlockingQueue<Runnable>(10);
        threadFactory = new NamedThreadFactory();

        // Threads beyond the 3 core ones start only when the 10-slot queue is full. With 6 busy
        // threads and 10 queued tasks, a new task silently drops the oldest queued task, and idle
        // extra threads end after 1 second.
        executor = new ThreadPoolExecutor(3, 6, 1, TimeUnit.SECONDS, taskQueue, threadFactory,
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

}
