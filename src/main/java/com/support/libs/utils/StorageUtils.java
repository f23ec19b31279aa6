/*
 * Static helpers for external storage state and cache locations. getCacheDirPath picks the
 * external or internal cache from mount state and removability, and getUsableSpace reports free
 * bytes for a path.
 */
package com.support.libs.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 存储工具类
 */
public final class StorageUtils {
    /**
     * 外部存储是否可用
     * @return true if it is mounted, else false.
     */
    public static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 判断路径是否位于外部存储中
     */
    public static boolean isInExternalStorage(String path) {
        // Plain string-prefix test against the external storage root; the path is not normalized.
        if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            return true;
        }

        return false;
    }

    /**
     * 判断外部存储是否可移除的
     * 注:API版本9以上有效，否则返回true
     * @return 外部存储是否可移除，可移除返回ture否则false
     */
    @TargetApi(9)
    public static boolean isExternalStorageRemovable() {
        // Below API 9, storage is assumed to be removable.
        if (Build.VERSION.SDK_INT >= 9) {//大于API9版本以上有效
            return Environment.isExternalStorageRemovable();
        }

        return true;
    }

    /**
     * 获取外部存储cache路径
     * 注：外部cache路径为空时返回内部cache路径
     */
    @TargetApi(8)
    public static File getExternalCacheDir(Context context) {
        if (Build.VERSION.SDK_INT >= 8) {//大于API8以上版本，调用外部存储api
            final File externalCacheDir = context.getExternalCacheDir();
            // getExternalCacheDir returns null when external storage is unavailable, so the
            // internal cache is used instead.
            if (externalCacheDir == null) {
                return context.getCacheDir();
            }

            return externalCacheDir;
        }
        //获取外部存储路径(SD卡)
        String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        // Before API 8, the app's cache path on the external root is built by hand; the directory
        // is not created here.
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    /**
     * 获取cache路径
     */
    public static String getCacheDirPath(Context context) {
        String cachePath;
        // Uses the external cache when storage is mounted or not removable, and the internal cache
        // otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable()) {
            cachePath = getExternalCacheDir(context).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return cachePath;
    }

    /**
     * 获取路径所在存储的可用大小
     */
    @TargetApi(9)
    @SuppressWarnings("deprecation")
    public static long getUsableSpace(File path) {
        if (Build.VERSION.SDK_INT >= 9) {
            return path.getUsableSpace();
        }

        final StatFs stats = new StatFs(path.getPath());
        // Both factors are widened to long before multiplying, so large volumes do not overflow
        // int.
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }
}
