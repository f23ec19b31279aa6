/*
 * Dismisses a login dialog on any button press and, only for the positive button, starts
 * ForgetPasswordActivity from LoginActivity; the login screen is not finished and stays
 * underneath.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;
import android.content.Intent;

class LoginForgetListener implements DialogInterface.OnClickListener {

    final LoginActivity activity;

    LoginForgetListener(LoginActivity activity){
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        if(DialogInterface.BUTTON_POSITIVE == id){
            activity.startActivity(new Intent(activity, ForgetPasswordActivity.class));
        }
    }
}
