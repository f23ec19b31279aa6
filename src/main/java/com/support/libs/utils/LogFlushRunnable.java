/*
 * Background task that writes one detached batch of log records to a new trace file.
 */
package com.support.libs.utils;

import java.util.Vector;

final class LogFlushRunnable implements Runnable {
    final Vector<String> entries;

    LogFlushRunnable(final Vector<String> entries) {
        this.entries = entries;
    }

    @Override
    public void run() {
        TraceLog.writeLogFile(entries);
    }

}
