/*
 * Handles the server's reply to a password login: a reply whose result code is 0 has its session
 * saved under the given account, then each reply or transport error is passed on to the listener
 * held in UserManager.
 */
package com.valrara.beautiful.account;

import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

final class LoginCallback implements ResponseListener {

    final String username;
    final String password;

    LoginCallback(String account, String password) {
        this.username = account;
        this.password = password;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> headers) {
        // A refused login saves nothing; the listener reads the result code and shows the message.
        if (json.optJSONObject("result").optString("code").equalsIgnoreCase("0")) {
            UserManager.saveLoginResult(json, username, password);
        }
        if (UserManager.loginListener != null) {
            UserManager.loginListener.onLoginSucceeded(json);
        }
    }

    @Override
    public void onError(String error) {
        // isAutoLogin is false here, matching the manual path in UserManager.login that creates
        // this callback.
        if (UserManager.loginListener != null) {
            UserManager.loginListener.onLoginFailed(error, false);
        }
    }
}
