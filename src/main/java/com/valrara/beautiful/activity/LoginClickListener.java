/*
 * Handles the question list's not-logged-in dialog: the negative button only dismisses it, and any
 * other button opens the login page.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 问题列表页“您还没有登录”对话框：取消则关闭对话框，否则打开登录页
 */
class LoginClickListener implements DialogInterface.OnClickListener {
    final QuestionListActivity activity;

    LoginClickListener(QuestionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so
            // back cannot return to this list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }
}
