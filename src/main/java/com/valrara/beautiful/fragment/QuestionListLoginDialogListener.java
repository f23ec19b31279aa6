/*
 * Login-prompt dialog handler: the negative button (which == -2, DialogInterface.BUTTON_NEGATIVE)
 * only dismisses, and any other button opens LoginActivity.
 */
package com.valrara.beautiful.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.beautiful.activity.LoginActivity;

class QuestionListLoginDialogListener implements DialogInterface.OnClickListener {
    final QuestionListBaseFragment fragment;

    QuestionListLoginDialogListener(QuestionListBaseFragment fragment){
        this.fragment = fragment;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == -2) {
            dialog.dismiss();
        } else {
            Intent intent = new Intent(fragment.hostActivity, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK starts login in a fresh task and clears the
            // current task's activities, so back does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            fragment.hostActivity.startActivity(intent);
        }
    }
}
