/*
 * Watches the forgot-password inputs and, on every change, copies phone, code and password from
 * their views into the activity's fields. It then sets the submit and code buttons from those
 * values.
 */
package com.valrara.beautiful.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.support.libs.utils.CommonUtils;

class InputWatcher implements TextWatcher {

    final ForgetPasswordActivity activity;

    InputWatcher(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Submit is enabled only for a valid phone, exactly 4 code characters and a password of at
     * least 6 characters; for example, a 5-character password keeps it disabled.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The values are read from the views rather than from s, so it does not matter which input
        // changed.
        activity.phone = activity.phoneEdit.getText().toString().trim();
        activity.code = activity.codeEdit.getText().toString().trim();
        activity.password = activity.passwordView.getText();

        // 验证登录信息是否完整
        activity.loginButton.setEnabled(CommonUtils.isPhoneNumber(activity.phone)
                && activity.code.length() == 4 && activity.password.length() > 5);
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.phone = activity.phoneEdit.getText().toString().trim();
        activity.code = activity.codeEdit.getText().toString().trim();
        activity.password = activity.passwordView.getText();
        // 未获取验证验证码时检测手机号码是否正确
        if (!activity.codeSending) {
            // While a send is in progress the countdown owns the code button, so the phone check
            // only sets it when no code is being sent.
            activity.codeButton.setEnabled(CommonUtils.isPhoneNumber(activity.phone));
        }
    }
}
