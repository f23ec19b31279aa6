/*
 * Handles the reply to the nickname check on the second register page. Success goes on to
 * setUserInfo, any other reply toasts that the nickname is taken, and network errors are ignored.
 */
package com.valrara.beautiful.fragment;

import com.valrara.beautiful.ResponseChecker;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

class RegisterNicknameCheckListener implements ResponseListener {
    final RegisterPageFragment2 fragment;

    RegisterNicknameCheckListener(RegisterPageFragment2 fragment){
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> mExtras) {
        if (ResponseChecker.isSuccess(response)) {
            fragment.setUserInfo();
        } else {
            ToastUtils.showText(fragment.hostActivity, "这个昵称已被使用，再换一个吧");
        }
    }

    @Override
    public void onError(String error) {
    }
}
