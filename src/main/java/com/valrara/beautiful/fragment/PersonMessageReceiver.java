/*
 * Broadcast receiver owned by PersonFragment that, on any intent it gets, recomputes whether the
 * fragment's new-message dot is shown, from the login state and the fragment's hasNewMessage.
 */
package com.valrara.beautiful.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valrara.beautiful.account.UserManager;

/**
 * 收到新消息或系统消息时，已登录且有未读消息就显示“我的”页的红点
 */
class PersonMessageReceiver extends BroadcastReceiver {
    final PersonFragment fragment;

    PersonMessageReceiver(PersonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null dot view is skipped, so the broadcast is then ignored.
        if (fragment.newMessageDot != null) {
            // The && short-circuits, so hasNewMessage is asked only for a logged-in user; anyone
            // else gets GONE.
            fragment.newMessageDot.setVisibility(UserManager.getCurrentUser().isLogin() && fragment.hasNewMessage()
                    ? View.VISIBLE : View.GONE);
        }
    }
}
