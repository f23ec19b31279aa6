/*
 * Turns share-outcome messages posted for ApplyRuleFragment into toasts on its host activity. The
 * message's what value picks the text: 2 means cancelled, 3 failed and 4 succeeded. Any other
 * value shows nothing and only reaches the base Handler.
 */
package com.valrara.beautiful.fragment;

import android.os.Handler;
import android.os.Message;

import com.support.libs.utils.ToastUtils;

class ApplyRuleHandler extends Handler {
    final ApplyRuleFragment fragment;

    ApplyRuleHandler(ApplyRuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                ToastUtils.showText(this.fragment.hostActivity, "分享已经被取消");
                break;
            case 3:
                ToastUtils.showText(this.fragment.hostActivity, "分享失败");
                break;
            case 4:
                ToastUtils.showText(this.fragment.hostActivity, "分享成功");
                break;
        }
        super.handleMessage(msg);
    }
}
