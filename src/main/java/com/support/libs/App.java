/*
 * Application entry point that publishes itself as the static instance and reads the tracing
 * preference into AppPaths.debugMode. It then sets up crash reporting, Volley's request queue and
 * an in-memory image cache, in that order. Other code reaches the cache through
 * App.instance.getImageCache(), which returns null until onCreate has run.
 */
package com.support.libs;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.support.libs.storage.AppPaths;
import com.support.libs.storage.PrefsStore;
import com.support.libs.utils.graphics.ImageCache;
import com.support.libs.volley.toolbox.RequestQueueManager;

/**
 * 应用程序Application类
 */
public class App extends Application {

    /**
     * 当前进程单例
     */
    public static App instance;

    /**
     * 图片缓存对象
     */
    private ImageCache imageCache;

    private Thread.UncaughtExceptionHandler uncaughtHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // "release".equals("release") is true, so the ternary always takes the second branch and
        // debugMode comes from the stored "pref_enable_tracing" flag, which defaults to false.
        AppPaths.debugMode = !"release".equals("release") ? true : PrefsStore.getBoolean2(this, "pref_enable_tracing", false);
        // 初始化程序捕捉器
        initCrashHandler();
        // 初始化Volley网络框架
        initVolley();
        // 初始化图片缓存
        initImageCache();
    }


    /**
     * 获取当前进程名称
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        // Scans the running processes for this pid and returns null when none matches.
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }

        return null;
    }

    /**
     * 获取图片缓存实例
     *
     * @return ImageCache
     */
    public ImageCache getImageCache() {
        return imageCache;
    }

    /**
     * 初始化图片缓存配置
     */
    private void initImageCache() {
        // 设置内存缓存占用app最大运行内存的20%左右
        ImageCache.Builder builder = new ImageCache.Builder(this, App.class.getSimpleName());
        builder.setMemCacheSizePercent(0.2f);
        // Only the memory cache is used; nothing is written to disk.
        builder.diskCacheEnabled = false;
        imageCache = new ImageCache(builder);
    }

    /**
     * 初始化Volley
     */
    private void initVolley() {
        RequestQueueManager.init(this);
    }

    /**
     * 初始化全局错误捕捉
     */
    private void initCrashHandler() {
        uncaughtHandler = new ReportingHandler(this,this, AppPaths.logDir);
    }


}
