/*
 * Handles the check on whether a phone number is already registered. A registered number gets a
 * toast and the flow stops; otherwise the fragment sends the verification code to the phone
 * captured at construction.
 */
package com.valrara.beautiful.fragment;

import com.valrara.beautiful.ResponseChecker;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

class RegisterCodeCheckListener implements ResponseListener {
    final RegisterPageFragment1 fragment;
    final String phone;

    RegisterCodeCheckListener(RegisterPageFragment1 fragment, String phone){
        this.fragment = fragment;
        this.phone = phone;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> mExtras) {
        if (ResponseChecker.isSuccess(response)) {
            JSONObject data = response.optJSONObject("data");
            boolean isRegister = data
                    .optBoolean("isRegister", false);
            if (isRegister) {
                ToastUtils.showText(fragment.hostActivity, "电话号码已被注册!");
                return;
            } else {
                fragment.sendVerificationCode(phone);
            }
        }
    }

    @Override
    public void onError(String error) {

    }
}
