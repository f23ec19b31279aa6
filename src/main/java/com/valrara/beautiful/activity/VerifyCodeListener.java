/*
 * Handles the server's verdict on the entered verification code. Result code "0" moves on to
 * resetting the password, and any other code shows a wrong-code toast.
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;

class VerifyCodeListener implements ResponseListener {

    final ForgetPasswordActivity activity;

    VerifyCodeListener(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject jsonObject, Map<String, String> headers) {
        // A missing code reads as an empty string, so it is treated as a wrong code.
        String code = jsonObject.optJSONObject("result")
                .optString("code");
        if (TextUtils.equals(code, "0")) {
            activity.resetPassword();
        } else {
            ToastUtils.showText(activity, "验证码错误！");
        }
    }

    @Override
    public void onError(String s) {

    }
}
