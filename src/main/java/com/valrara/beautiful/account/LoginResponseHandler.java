/*
 * Handles the login request's reply. An error reports failure to the shared login listener. A JSON
 * reply is checked for a zero result code, which chooses between success and a missing session.
 */
package com.valrara.beautiful.account;

import android.util.Log;

import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

final class LoginResponseHandler implements ResponseListener {
    @Override
    public void onError(String msg) {
        if (UserManager.loginListener != null) {
            UserManager.loginListener.onLoginFailed(msg, true);
        }
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> headers) {
        if (json != null) {
            Log.d("devlog", "login json:" + json);
            // Any code other than the string "0" (case ignored) maps to 1. For example, "0" gives
            // success and "2" falls to the session-missing branch.
            int code = json.optJSONObject("result").optString("code").equalsIgnoreCase("0") ? 0 : 1;
            if (code == 0) {
                if (UserManager.loginListener != null) {
                    UserManager.loginListener.onLoginSucceeded(json);
                }
                // On success the listener is told first, then the user info is saved and the
                // post-login refresh runs.
                UserManager.saveUserInfo(json);
                UserManager.refreshAfterLogin(false);
            } else {
                if (UserManager.loginListener != null) {
                    UserManager.loginListener.onSessionMissing();
                }
            }
        }
    }
}
