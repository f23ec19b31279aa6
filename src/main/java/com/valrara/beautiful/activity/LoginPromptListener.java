/*
 * Handles the theme detail page's login prompt: the negative button closes the dialog, and any
 * other button opens the login page in a cleared task.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 主题详情页的登录提示：取消按钮只关闭对话框，其他按钮打开登录页
 */
class LoginPromptListener implements DialogInterface.OnClickListener {
    final ThemeDetailActivity activity;

    LoginPromptListener(ThemeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is cancelled before the button is checked, so it closes on every button,
        // including the login branch.
        dialog.cancel();
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }
}
