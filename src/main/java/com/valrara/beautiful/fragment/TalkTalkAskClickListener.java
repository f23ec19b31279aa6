/*
 * Starts asking a question from TalkTalkFragment. A user with a non-empty token goes straight to
 * PublicQuestionActivity, with fragment.leftTitle passed as the themeId extra. Otherwise a login
 * confirmation dialog is shown, and LoginDialogListener handles its buttons.
 */
package com.valrara.beautiful.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.support.libs.utils.DialogUtils;
import com.valrara.beautiful.activity.PublicQuestionActivity;
import com.valrara.beautiful.account.UserManager;

class TalkTalkAskClickListener implements View.OnClickListener {
    final TalkTalkFragment fragment;

    TalkTalkAskClickListener(TalkTalkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            // TalkTalkInfoListener sets leftTitle from the theme id, so before that response
            // arrives the extra carries the field's earlier value.
            fragment.startActivity(new Intent(fragment.hostActivity, PublicQuestionActivity.class).putExtra("themeId", fragment.leftTitle));
        } else {
            DialogInterface.OnClickListener btnListener = new LoginDialogListener(this);
            DialogUtils.showConfirmDialog(fragment.hostActivity, "您还没有登录", "取消", "去登录", btnListener);
        }
    }
}
