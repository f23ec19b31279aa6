/*
 * Lazily opens and caches two private SharedPreferences files: request_time for request
 * bookkeeping and user_data for user values. getLong2 reads from request_time, while the boolean
 * and int helpers use user_data.
 */
package com.support.libs.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static SharedPreferences userPrefs;

    public static SharedPreferences getRequestTimePrefs(Context context) {
        if (requestTimePrefs == null) {
            // Mode 0 is Context.MODE_PRIVATE; the context of the first call is used and later
            // contexts are ignored.
            requestTimePrefs = context.getSharedPreferences("request_time", 0);
        }
        return requestTimePrefs;
    }

    public static SharedPreferences getUserPrefs(Context context) {
        if (userPrefs == null) {
            userPrefs = context.getSharedPreferences("user_data", 0);
        }
        return userPrefs;
    }

    public static boolean getBoolean2(Context context, String flag, boolean defaultValue) {
        return getUserPrefs(context).getBoolean(flag, defaultValue);
    }

    public static int getInt2(Context context, String flag, int defaultValue) {
        return getUserPrefs(context).getInt(flag, defaultValue);
    }

    public static void putInt2(Context context, String flag, int value) {
        // commit writes synchronously on the calling thread, and its boolean result is dropped.
        getUserPrefs(context).edit().putInt(flag, value).commit();
    }

    public static long getLong2(Context context, String flag, long defaultValue) {
        return getRequestTimePrefs(context).getLong(flag, defaultValue);
    }

    private static SharedPreferences requestTimePrefs;
}
