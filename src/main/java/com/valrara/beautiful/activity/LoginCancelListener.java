/*
 * Dialog click handler for LoginActivity that cancels the dialog on any button press and does
 * nothing else.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    LoginCancelListener(LoginActivity activity){
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
