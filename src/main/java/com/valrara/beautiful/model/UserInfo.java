/*
 * Snapshot of the current user's profile, tokens and counters.
 */
package com.valrara.beautiful.model;

import android.text.TextUtils;

/**
 * 当前用户信息，由UserManager从user表读出
 */
public class UserInfo {
    public String userId;
    public String token;
    public String imToken;
    public String phone;
    public String nickname;
    public String headImage;
    public int sex;
    public int age;
    public int state;
    public int coins;
    public long birthday;

    /**
     * 有token即为已登录
     */
    public boolean isLogin() {
        // Only token decides login: a null or empty token means logged out, whatever userId or
        // imToken hold.
        return !TextUtils.isEmpty(token);
    }
}
