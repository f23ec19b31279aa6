/*
 * Watches RegisterPageFragment1's phone, code and password fields and copies their values into the
 * fragment on every change. onTextChanged enables the login button only for a valid phone, a
 * 4-character code and a password of 6 or more characters. afterTextChanged enables the get-code
 * button for a valid phone unless a code is being sent.
 */
package com.valrara.beautiful.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.support.libs.utils.CommonUtils;

class RegisterFormWatcher implements TextWatcher {
    final RegisterPageFragment1 fragment;

    RegisterFormWatcher(RegisterPageFragment1 fragment){
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        fragment.phone = fragment.phoneEdit.getText().toString().trim();
        fragment.code = fragment.codeEdit.getText().toString().trim();
        // The password is not trimmed, so spaces count toward its length.
        fragment.password = fragment.passwordEdit.getText();

        fragment.loginButton.setEnabled(CommonUtils.isPhoneNumber(fragment.phone) && fragment.code.length() == 4 && fragment.password.length() > 5);
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void afterTextChanged(Editable arg0) {
        fragment.phone = fragment.phoneEdit.getText().toString().trim();
        fragment.code = fragment.codeEdit.getText().toString().trim();
        fragment.password = fragment.passwordEdit.getText();

        if(!fragment.codeSending)
            fragment.getCodeButton.setEnabled(CommonUtils.isPhoneNumber(fragment.phone));
    }

}
