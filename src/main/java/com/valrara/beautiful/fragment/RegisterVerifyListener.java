/*
 * Handles the reply to verifying the entered code. A successful check goes on to the fragment's
 * register call, a failed one toasts a wrong-code message, and network errors are ignored.
 */
package com.valrara.beautiful.fragment;

import com.valrara.beautiful.ResponseChecker;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

class RegisterVerifyListener implements ResponseListener {
    final RegisterPageFragment1 fragment;

    RegisterVerifyListener(RegisterPageFragment1 fragment){
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> mExtras) {
        if (ResponseChecker.isSuccess(response)) {
            fragment.register();
        } else {
            ToastUtils.showText(fragment.hostActivity, "验证码错误！");
        }
    }

    @Override
    public void onError(String error) {

    }
}
