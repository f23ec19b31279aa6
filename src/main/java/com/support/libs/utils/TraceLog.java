/*
 * Mirrors messages to Logcat and buffers them as formatted lines, writing batches to numbered text
 * files under logDirectory. debug, info and warn record only in debug mode; error records every
 * time. Each record goes into the shared buffer. At 150 lines in debug mode, or 50 otherwise,
 * flush hands a copy to a background task that calls writeLogFile. flushSync writes on the calling
 * thread instead.
 */
package com.support.libs.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.support.libs.storage.AppPaths;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * 跟踪日志
 */
public final class TraceLog {
    public static final String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TraceLog";
    /**
     * Null accepts every tag; otherwise only this exact tag is buffered.
     */
    private static String tagFilter;
    /**
     * Sequence number used in file names, wrapping from 999 back to 1.
     */
    private static long fileCounter;
    /**
     * A value of -1 accepts every level; otherwise only that exact level is buffered.
     */
    private static int levelFilter = -1;
    private static Vector<String> buffer = new Vector<String>();

    /**
     * One Date instance, reset to the current time for each record.
     */
    private static final Date now = new Date();
    private static final DateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss:SSS");

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable exception) {
        if (AppPaths.debugMode) {
            Log.d(tag, msg, exception);
            appendRecord(Log.DEBUG, tag, msg, exception);
        }
    }

    public static void info(String tag, String msg) {
        if (AppPaths.debugMode) {
            Log.i(tag, msg);
            appendRecord(Log.INFO, tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (AppPaths.debugMode) {
            Log.w(tag, msg, tr);
            appendRecord(Log.WARN, tag, msg, tr);
        }
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        appendRecord(Log.ERROR, tag, msg, tr);
    }

    private static void appendRecord(int level, String tag, String message) {appendRecord(level, tag, message, null);}

    private static void appendRecord(int level, String tag, String message, Throwable e) {
        if ((tagFilter != null && !tagFilter.equals(tag))
                || (-1 != levelFilter && levelFilter != level)) {
            return;
        }

        now.setTime(System.currentTimeMillis());
        // Line layout: timestamp, level letter, slash, tag, process id in parentheses, message,
        // optional stack trace, then CRLF.
        StringBuilder record = new StringBuilder(dateFormat.format(now));

        record.append(' ');
        switch (level) {
            case Log.VERBOSE:
                record.append('V');
                break;
            case Log.DEBUG:
                record.append('D');
                break;
            case Log.INFO:
                record.append('I');
                break;
            case Log.WARN:
                record.append('W');
                break;
            case Log.ERROR:
                record.append('E');
                break;
            default:
                record.append('O');
                break;
        }

        record.append('/')
                .append(tag)
                .append('(').append(Process.myPid()).append("): ");
        if (!TextUtils.isEmpty(message)) {
            record.append(message);
        }
        if (e != null) {
            record.append(Log.getStackTraceString(e));
        }
        record.append("\r\n");
        buffer.add(record.toString());
        if (buffer.size() >= (AppPaths.debugMode ? 150 : 50)) {
            flush();
        }
    }

    static void writeLogFile(final Vector<String> records) {
        OutputStream out = null;
        try {
            // Writes only when the log directory is outside external storage or the storage is
            // mounted; otherwise the batch is dropped.
            if (!StorageUtils.isInExternalStorage(logDirectory) || StorageUtils.isExternalStorageMounted()) {
                File dir = new File(logDirectory);
                if (dir.exists()) {
                    // A plain file at the directory path is replaced by a directory.
                    if (!dir.isDirectory()) {
                        dir.delete();
                        dir.mkdirs();
                    }
                } else {
                    dir.mkdirs();
                }
                fileCounter++;
                // The counter runs from 1 to 999 so it fits the three-digit %03d field.
                if (fileCounter >= 1000) fileCounter = 1;
                long millis = System.currentTimeMillis();
                // Name: empty prefix, month, day, underscore, hour, minute, second, underscore,
                // then the counter padded to three digits and .txt, all taken from the same
                // millisecond value.
                String fileName = String.format("%s%tm%td_%tH%tM%tS_%03d.txt",
                        "", millis, millis, millis, millis, millis, fileCounter);
                File traceFile = new File(dir, fileName);
                if (!traceFile.exists()) {
                    traceFile.createNewFile();
                }
                // FileOutputStream truncates, so a name collision overwrites the older file.
                out = new BufferedOutputStream(new FileOutputStream(traceFile));

                for (String record : records) {
                    out.write(record.getBytes());
                }
            }
        } catch (Throwable e) {
            Log.w("Lib.Trace", "Failed to save cached logs", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        // The batch is cleared whether or not the write succeeded.
        records.clear();
    }

    /**
     * 复制buffer中的日志并清空buffer，在异步线程写入文件
     */
    public static void flush() {
        if (buffer.size() > 0) {
            // Copies, then clears, so new records go into an empty buffer while the copy is
            // written on AsyncTask's serial executor.
            final Vector<String> records = (Vector<String>) buffer.clone();
            buffer.clear();
            AsyncTask.execute(new LogFlushRunnable(records));
        }
    }

    public static void flushSync() {
        // Writes the live buffer on the calling thread; writeLogFile clears it afterwards.
        writeLogFile(buffer);
    }

}
