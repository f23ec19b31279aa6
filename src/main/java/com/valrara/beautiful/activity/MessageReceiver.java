/*
 * On any received broadcast, shows the main activity's system-message dot only when the current
 * user is logged in and the activity reports new messages, and hides it otherwise. Nothing happens
 * while the dot view is null.
 */
package com.valrara.beautiful.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valrara.beautiful.account.UserManager;

/**
 * 收到新消息、新系统消息的本地广播时，刷新侧边栏“系统消息”上的红点
 */
class MessageReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MessageReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.systemDotNew != null) {
            activity.systemDotNew.setVisibility(UserManager.getCurrentUser().isLogin() && activity.hasNewMessage()
                    ? View.VISIBLE : View.GONE);
        }
    }
}
