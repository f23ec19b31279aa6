/*
 * Keeps the signed-in user's session. login and autoLogin send requests whose callbacks store the
 * token, IM token and user id in shared preferences and a user row in the content provider.
 * currentUser is a process-wide cache of that row. getCurrentUser fills it lazily from the id
 * saved in preferences and falls back to an empty UserInfo, so it never returns null.
 * refreshAfterLogin cancels pending requests and connects the RongIMClient with the saved IM
 * token, and logout wipes preferences, provider tables and the cache. Results reach the UI through
 * the single static loginListener, so only the last listener set is notified.
 */
package com.valrara.beautiful.account;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.support.libs.utils.CommonUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.model.UserInfo;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.push.MessageReceiver;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserManager {
    /**
     * This is a single shared listener: the latest setLoginListener call replaces any earlier one,
     * and each notify call here checks it for null first.
     */
    public static LoginListener loginListener;
    /**
     * Cache of the signed-in user's row. It is replaced by loadCurrentUser,
     * loadCurrentUserFromPrefs and logout, and is created on demand by getCurrentUser.
     */
    private static UserInfo currentUser;

    public static void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    /**
     * One shared handler instance serves both the auto-login query and the refresh query in
     * refreshAfterLogin.
     */
    private static ResponseListener userInfoCallback = new LoginResponseHandler();

    public static void autoLogin(Context context) {
        String userId = SharedPrefs.getStringValue(context, "prefs_uid", null);
        String token = SharedPrefs.getStringValue(context, "prefs_user_token", null);
        // Both the id and the token must already be stored. If either is missing or empty, the
        // listener hears onSessionMissing and no request is sent.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
            long lastLoginTime = SharedPrefs.getLongValue(context,
                    "prefs_user_last_login_time", 0L);
            // The session counts as fresh when the last login lies within 7 days, that is
            // 604,800,000 ms, and Math.abs also accepts a stored time ahead of the clock. For
            // example, a login 8 days ago gives 691,200,000 ms, fails the test and leads to
            // onSessionMissing.
            if (lastLoginTime != 0
                    && Math.abs(System.currentTimeMillis() - lastLoginTime) <= 7L * 24 * 60 * 60 * 1000
            ) {
                String account = SharedPrefs.getStringValue(BeautifulApp.instance, "prefs_account", null);
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                // Only the saved token goes out as a parameter, and the reply goes to the shared
                // userInfoCallback.
                ResponseChecker.getRequest(BeautifulApp.instance, "https://api.example/beauty/api/v1/user/query_user_info",
                        params, userInfoCallback, true);
            } else if (loginListener != null) {
                loginListener.onSessionMissing();
            }
        }else{
            if(loginListener != null) {
                loginListener.onSessionMissing();
            }
        }
    }

    public static void login(Context context, final String account, final String password) {
        // Empty input fails at once without a request and is reported with isAutoLogin false.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            if (loginListener != null) {
                loginListener.onLoginFailed("用户名或密码为空", false);
            }
            return;
        }
        long timestamp = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("phone", account);
        // The plain password is not put in the parameters. The value is md5 of (md5 of the
        // password followed by the current millisecond time), and that same time goes out as
        // secure_str; at time T the field is md5(md5(password) + T as decimal text).
        params.put("password", CommonUtils.md5(CommonUtils.md5(password)
                + timestamp));
        params.put("secure_str", String.valueOf(timestamp));
        params.put("device", DeviceInfo.getDeviceId(BeautifulApp.instance));
        ResponseChecker.getRequest(context, "https://api.example/beauty/api/v1/user/login.json", params, new LoginCallback(
                account, password), true);
    }



    /**
     * Stores a successful login reply: the token, IM token and id go to preferences first, then
     * the user object becomes one provider row. The user field is a JSON string parsed again, so
     * if it is not valid JSON the JSONException skips everything after it, including
     * refreshAfterLogin. A reply without data still runs refreshAfterLogin(false).
     */
    public static void saveLoginResult(JSONObject json, String account, String password) {
        try {
            JSONObject value = json.optJSONObject("data");
            if (value != null) {

                String userToken = value.optString("token");
                String userImToken = value.optString("im_token");
                JSONObject userJson = new JSONObject(value.optString("user"));
                String uid = userJson.optString("id");

                // 保存用户数据
                SharedPrefs.putStringValue(BeautifulApp.instance, "prefs_user_token", userToken);
                SharedPrefs.putStringValue(BeautifulApp.instance, "prefs_user_im_token", userImToken);
                SharedPrefs.putStringValue(BeautifulApp.instance, "prefs_uid", uid);
                SharedPrefs.saveLoginInfo(BeautifulApp.instance, account, uid);

                ContentValues[] contentValues = new ContentValues[1];
                ContentValues values = new ContentValues();
                // 将token保存到数据库
                if (!TextUtils.isEmpty(uid)) {
                    values.put("user_id", userJson.optString("id", ""));
                    values.put("phone", userJson.optString("phone", ""));
                    values.put("create_time", userJson.optString("created_at","0"));
                    values.put("nick_name", userJson.optString("nickname", ""));
                    values.put("sex", userJson.optString("sex", ""));
                    values.put("birthday", userJson.optString("birthday", ""));
                    // Age is derived from the birthday read as a number, while the birthday column
                    // keeps the raw string; optLong reads a missing birthday as 0.
                    values.put("age", CommonUtils.getAge(userJson.optLong("birthday")));
                    values.put("head_icon", userJson.optString("head_image", ""));
                    values.put("token", userToken);
                    values.put("im_token", userImToken);
                    contentValues[0] = values;
                }
                // currentUser is reloaded from the provider only when the insert reports at least
                // one row, so the cache reflects what was stored rather than the raw reply.
                if (BeautifulApp.instance != null
                        && BeautifulApp.instance.getContentResolver().bulkInsert(BeautifulContract.UserTable.CONTENT_URI, contentValues) > 0) {
                    loadCurrentUser(uid);
                }
            }

            refreshAfterLogin(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void loadCurrentUser(String uid) {
        currentUser = loadUserById(BeautifulApp.instance, uid);
    }

    /**
     * With refresh true it also queries fresh user data through the shared handler;
     * saveLoginResult passes false because it has just stored the reply. With no stored IM token
     * the IM client is left unconnected.
     */
    public static void refreshAfterLogin(boolean refresh) {
        String userId = SharedPrefs.getStringValue(BeautifulApp.instance, "prefs_uid", null);
        String userIMToken = SharedPrefs.getStringValue(BeautifulApp.instance, "prefs_user_im_token", null);
        // 取消所有请求
        ResponseChecker.cancelAll();
        if (refresh) {
            queryUserInfo(BeautifulApp.instance, userInfoCallback);
        }
        if (!TextUtils.isEmpty(userIMToken)) {
            RongIMClient.getInstance().setOnReceiveMessageListener(new MessageReceiver());
            RongIMClient.connect(userIMToken, new ImConnectCallback());
        }
    }

    private static void queryUserInfo(Context context, ResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("token", currentUser.token);
        ResponseChecker.getRequest(context, "https://api.example/beauty/api/v1/user/query_user_info",
                params, listener, false);
    }

    /**
     * Merges a user-info reply into the provider, ignoring replies without data or without an id.
     * Only the id stored in prefs_uid triggers a cache reload, so saving another user's profile
     * leaves currentUser alone.
     */
    public static void saveUserInfo(JSONObject json) {
        JSONObject value = json.optJSONObject("data");
        if (value == null) {
            return;
        }
        String userId = value.optString("id");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("nick_name", value.optString("nickname", ""));
        values.put("sex", value.optString("sex", ""));
        values.put("head_icon", value.optString("head_image", ""));
        values.put("birthday", value.optString("birthday", ""));
        values.put("age", CommonUtils.getAge(value.optLong("birthday")));
        // These two flags travel with the row values to the provider at UserTable.CONTENT_URI,
        // with user_id named as their key column.
        values.put("update_on_insert_failure", true);
        values.put("update_on_insert_failure_key",
                "user_id");
        if (BeautifulApp.instance == null) {
            return;
        }
        ContentResolver resolver = BeautifulApp.instance.getContentResolver();
        Uri uri = resolver.insert(BeautifulContract.UserTable.CONTENT_URI, values);
        // A null Uri from insert leaves the cache untouched.
        if (uri != null) {
            String uid = SharedPrefs.getStringValue(BeautifulApp.instance, "prefs_uid", null);
            if (TextUtils.equals(userId, uid)) {
                loadCurrentUser(userId);
            }
        }
    }

    /**
     * A missing cache is loaded from the provider using prefs_uid. If the app instance is absent
     * or loading yields nothing, a blank UserInfo is cached and returned, so null never comes
     * back.
     */
    public static UserInfo getCurrentUser() {
        if (currentUser == null && BeautifulApp.instance != null) {
            currentUser = loadCurrentUserFromPrefs(BeautifulApp.instance);
        }
        if (currentUser == null) {
            currentUser = new UserInfo();
        }
        return currentUser;
    }

    /**
     * This goes through getCurrentUser, so when nobody is signed in the state lands on a blank
     * cached user.
     */
    public static void setState(int state) {
        getCurrentUser().state = state;
    }

    public static String getUserId() {
        return getCurrentUser().userId;
    }

    public static String getToken() {
        return getCurrentUser().token;
    }

    public static UserInfo loadCurrentUserFromPrefs(Context context) {
        // Besides returning the loaded user, this also replaces the cache.
        currentUser = loadUserById(context, SharedPrefs.getStringValue(context, "prefs_uid", null));
        return currentUser;
    }

    /**
     * Returns null only when context is null; otherwise a user always comes back. No stored row,
     * an empty id or a failed query yields a UserInfo holding just the requested id, and an
     * exception after the row was found keeps the fields read so far.
     */
    public static UserInfo loadUserById(Context context, String userId) {
        Cursor cursor = null;
        UserInfo info = null;
        try {
            if (context == null) {
                return null;
            }
            if (!TextUtils.isEmpty(userId)) {
                String where = "user_id=?";
                String[] selArgs = new String[]{userId};
                cursor = context.getContentResolver().query(
                        BeautifulContract.UserTable.CONTENT_URI, null, where, selArgs,
                        null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    info = new UserInfo();
                    info.userId = cursor.getString(cursor
                            .getColumnIndex("user_id"));
                    // An empty stored id falls back to the id that was asked for.
                    if (TextUtils.isEmpty(info.userId))
                        info.userId = userId;
                    info.nickname = cursor.getString(cursor
                            .getColumnIndex("nick_name"));
                    info.phone = cursor.getString(cursor
                            .getColumnIndex("phone"));
                    info.sex = cursor.getInt(cursor.getColumnIndex("sex"));
                    info.birthday = cursor.getLong(cursor
                            .getColumnIndex("birthday"));
                    info.headImage = cursor.getString(cursor
                            .getColumnIndex("head_icon"));
                    info.token = cursor.getString(cursor
                            .getColumnIndex("token"));
                    info.imToken = cursor.getString(cursor
                            .getColumnIndex("im_token"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early return and a
            // caught exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        if (info == null) {
            info = new UserInfo();
            info.userId = userId;
        }
        return info;
    }

    public static void logout(Context context) {
        // The token is overwritten with an empty string first, so autoLogin afterwards finds no
        // session.
        SharedPrefs.putStringValue(context, "prefs_user_token", "");
        currentUser = new UserInfo();
        // Provider failures are caught and logged so that the preference cleanup below still runs.
        try {
            ContentResolver cr = context.getContentResolver();
            cr.delete(BeautifulContract.UserIdsTable.CONTENT_URI,
                    null, null);
            cr.delete(BeautifulContract.UserTable.CONTENT_URI, null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPrefs.clearUserData(context);
    }

    /**
     * 监听登录是否成功
     */
    public interface LoginListener {
        void onLoginSucceeded(JSONObject json);

        void onLoginFailed(String msg, boolean isAutoLogin);

        //在自动登录时没有session
        void onSessionMissing();
    }

    /**
     * 当前用户的美分，按用户分别保存在本地
     */
    public static int getPoints(Context context) {
        // The key joins a fixed prefix with the user id, so each account keeps its own count; id
        // 42, for example, gives prefs_user_points42. It returns 0 when nothing is stored.
        return SharedPrefs.getIntValue(context, "prefs_user_points" + getUserId(), 0);
    }

    /**
     * 保存当前用户的美分
     */
    public static void savePoints(Context context, int points) {
        // This writes under the same per-user key as getPoints, so it must run while the intended
        // user is current.
        SharedPrefs.putIntValue(context, "prefs_user_points" + getUserId(), points);
    }
}
