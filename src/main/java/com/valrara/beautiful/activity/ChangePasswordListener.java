/*
 * Handles the server reply to a password change on the forgot-password screen: result code "0"
 * closes the screen and shows a success toast, and any other code shows a failure toast.
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;

class ChangePasswordListener implements ResponseListener {

    final ForgetPasswordActivity activity;

    ChangePasswordListener(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject jsonObject, Map<String, String> headers) {
        // The code is read as a string from the nested result object, so a missing code comes back
        // empty from optString and counts as failure.
        String code = jsonObject.optJSONObject("result")
                .optString("code");
        if (TextUtils.equals(code, "0")) {
            activity.finish();
            ToastUtils.showText(activity, "修改成功");
        } else {
            ToastUtils.showText(activity, "修改失败");
        }
    }

    @Override
    public void onError(String s) {

    }
}
