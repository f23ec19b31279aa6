/*
 * Handles the reply to sending the verification code. Success disables the get-code button and
 * posts the fragment's countdownTask after one second. A network error clears codeSending so the
 * form watcher can re-enable the button.
 */
package com.valrara.beautiful.fragment;

import com.valrara.beautiful.ResponseChecker;
import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

class RegisterSendCodeListener implements ResponseListener {
    final RegisterPageFragment1 fragment;

    RegisterSendCodeListener(RegisterPageFragment1 fragment){
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> mExtras) {
        if (ResponseChecker.isSuccess(response)) {
            fragment.getCodeButton.setEnabled(false);
            fragment.handler.postDelayed(fragment.countdownTask, 1000);
        }
    }

    @Override
    public void onError(String error) {
        fragment.codeSending = false;
    }
}
