/*
 * Handles the check on whether the entered phone is registered. On a successful response with
 * data.isRegister true, it asks the activity to send a code to activity.phone; otherwise it
 * prompts the user to register.
 */
package com.valrara.beautiful.activity;

import com.valrara.beautiful.ResponseChecker;

import java.util.Map;

import org.json.JSONObject;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;

class RegisterCheckListener implements ResponseListener {

    final ForgetPasswordActivity activity;

    RegisterCheckListener(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject jsonObject, Map<String, String> headers) {
        if (ResponseChecker.isSuccess(jsonObject)) {
            // optBoolean defaults to false, so a missing flag counts as unregistered, and a failed
            // response shows nothing at all.
            if (jsonObject.optJSONObject("data").optBoolean("isRegister", false)) {
                activity.sendCode(activity.phone);
            } else {
                ToastUtils.showText(activity, "输入的手机号未注册，赶紧去注册一下吧");
            }
        }
    }

    @Override
    public void onError(String s) {

    }
}
