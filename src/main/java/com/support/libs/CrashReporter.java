package com.support.libs;

import android.content.Context;

import com.support.libs.utils.TraceLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

/**
 * 全局未捕获异常的处理基类：创建时即设为默认处理器，处理完后交回原来的处理器。
 */
public abstract class CrashReporter implements Thread.UncaughtExceptionHandler {

    protected final Context context;

    /**
     * 崩溃日志目录
     */
    protected final String crashDir;

    protected final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter(Context context, String crashDir) {
        this.context = context;
        this.crashDir = crashDir;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            handleException(error);
            StringWriter sw = new StringWriter();
            error.printStackTrace(new PrintWriter(sw));
            onCrash(sw.toString());
        } catch (Throwable ignored) {
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, error);
        }
    }

    /**
     * 处理异常，子类可以写文件或入库
     */
    protected void handleException(Throwable error) {
        StringWriter sw = new StringWriter();
        error.printStackTrace(new PrintWriter(sw));
        reportStackTrace(sw.toString());
    }

    protected void reportStackTrace(String stackTrace) {
        TraceLog.error("crash", stackTrace);
    }

    protected void onCrash(String info) {
    }
}
