/*
 * Handles the buttons of the login prompt that TalkTalkAskClickListener shows to users without a
 * token, reaching the host activity through that listener's fragment. The negative button only
 * closes the dialog, and any other button opens LoginActivity.
 */
package com.valrara.beautiful.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.beautiful.activity.LoginActivity;

class LoginDialogListener implements DialogInterface.OnClickListener {
    final TalkTalkAskClickListener clickListener;

    LoginDialogListener(TalkTalkAskClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
        } else {
            Intent intent = new Intent(clickListener.fragment.hostActivity, LoginActivity.class);
            // Together the two flags start LoginActivity as the root of a new task, clearing the
            // activities the task already held.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            clickListener.fragment.hostActivity.startActivity(intent);
        }
    }
}
