/*
 * Static access to two private preference files, one for user data and one for request times, each
 * opened on first use and then cached. The typed getters and putters work on the user file and
 * write with commit. Storing a new non-empty uid that differs from the saved one, through
 * putStringValue or saveLoginInfo, first clears the request-time file. logout2 clears that file,
 * blanks the uid, logs out of the Rong IM client and restarts the app at the splash screen.
 */
package com.valrara.beautiful.common2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valrara.beautiful.activity.SplashActivity;

import io.rong.imlib.RongIMClient;

public class SharedPrefs {

    /**
     * Cached after the first call, so later calls ignore the context they are given.
     */
    private static SharedPreferences userPrefs;

    private static SharedPreferences requestTimePrefs;

    /**
     * Not synchronized, so two threads racing on the first call may each open the file; both get
     * the same named preferences.
     */
    public static SharedPreferences getUserPrefs(Context context) {
        if (userPrefs == null)
            userPrefs = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);

        return userPrefs;
    }

    public static SharedPreferences getRequestTimePrefs(Context context) {
        if (requestTimePrefs == null)
            requestTimePrefs = context.getSharedPreferences("request_time",
                    Context.MODE_PRIVATE);

        return requestTimePrefs;
    }

    /** ********************************USER_DATA******************************************** */
    public static String getStringValue(Context context, String key, String defaultValue) {
        return getUserPrefs(context).getString(key, defaultValue);
    }

    public static void putStringValue(Context context, String key, String value) {
        // Only the uid key triggers the check. Storing "b" over "a" clears the request times,
        // while storing "" or the same uid keeps them.
        if ("prefs_uid".equals(key)) {
            String uid = getUserPrefs(context).getString(key, null);
            if (!TextUtils.isEmpty(value) && !value.equals(uid)) {
                clearUserData(context);
            }
        }
        // commit writes on the calling thread, so the value is persisted when this returns.
        getUserPrefs(context).edit().putString(key, value).commit();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        return getUserPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        getUserPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getIntValue(Context context, String key, int defaultValue) {
        return getUserPrefs(context).getInt(key, defaultValue);
    }

    public static void putIntValue(Context context, String key, int value) {
        getUserPrefs(context).edit().putInt(key, value).commit();
    }

    public static long getLongValue(Context context, String key, long defaultValue) {
        return getUserPrefs(context).getLong(key, defaultValue);
    }

    public static void clearRequestTime(Context context) {
        getRequestTimePrefs(context).edit().clear().commit();
    }

    public static void saveLoginInfo(Context context, String phone, String uid) {
        String uidTemp = getUserPrefs(context).getString("prefs_uid", null);
        // Same uid rule as putStringValue; the account, uid and login time are then written in one
        // commit.
        if (!TextUtils.isEmpty(uid) && !uid.equals(uidTemp)) {
            clearUserData(context);
        }

        getUserPrefs(context)
                .edit()
                .putString("prefs_account", phone)
                .putString("prefs_uid", uid)
                .putLong("prefs_user_last_login_time", System.currentTimeMillis())
                .commit();
    }

    /**
     * Only the request-time file is cleared here and the user file is left as is. A null context
     * does nothing, and an exception is printed, not rethrown.
     */
    public static void clearUserData(Context context) {
        if (null != context) {
            try {
                clearRequestTime(context);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveSplashImage(Context mContext, String url, long updateTime,
            long expireTime, String imgPath) {
        getUserPrefs(mContext).edit()
                .putString("prefs_splash_image", imgPath)
                .putLong("prefs_splash_image_update_time", updateTime)
                .putLong("prefs_splash_image_expire_time", expireTime)
                .commit();
    }

    /**
     * 退出登录
     *
     * @param isKicked 是否被踢下线
     */
    public static void logout2(Context mContext, boolean isKicked) {
        clearUserData(mContext);
        // The uid is blanked through putStringValue, and because the value is empty this does not
        // clear the request times a second time.
        putStringValue(mContext, "prefs_uid", "");
        RongIMClient.getInstance().logout();

        Intent intent = new Intent(mContext, SplashActivity.class)
                .putExtra("login", true)
                .putExtra("kick", isKicked);
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK removes existing
        // activities so the splash screen stands alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }


}
