/*
 * Handles the reply to a code send request. Success disables the code button and starts the
 * countdown one second later, and an error clears codeSending so the phone check controls the
 * button again.
 */
package com.valrara.beautiful.activity;

import com.valrara.beautiful.ResponseChecker;

import java.util.Map;

import org.json.JSONObject;

import com.support.libs.volley.toolbox.ResponseListener;

class SendCodeListener implements ResponseListener {

    final ForgetPasswordActivity activity;

    SendCodeListener(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject jsonObject, Map<String, String> headers) {
        if (ResponseChecker.isSuccess(jsonObject)) {
            activity.codeButton.setEnabled(false);
            activity.handler.postDelayed(activity.countdownRunnable, 1000);
        }
    }

    @Override
    public void onError(String s) {
        activity.codeSending = false;
    }
}
