package com.support.libs.utils;

import android.os.Environment;

/**
 * 外部存储状态
 */
public class ExternalStorageState {
    /**
     * @return true if it is mounted, else false.
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; read-only media gives false.
        final String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
}
