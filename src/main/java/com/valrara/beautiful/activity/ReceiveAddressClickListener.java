/*
 * Click handler for claiming a gift that branches on the activity's pending count, type and title.
 * A count of 1 with a positive type and a non-empty title opens the address form. Counts 0 and 2
 * show explanatory toasts, and otherwise a type of 0 shows a one-button dialog.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.support.libs.utils.ToastUtils;
import com.support.libs.widgets.MessageDialog;

class ReceiveAddressClickListener implements View.OnClickListener {

    final GiftWebViewActivity activity;

    ReceiveAddressClickListener(GiftWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The branches are tested in order. Count 1 with type 0 fails the first test and ends at
        // the dialog, while count 3 with type 2 matches no branch and does nothing.
        if (activity.pendingCount == 1 && activity.pendingType > 0
                && !TextUtils.isEmpty(activity.pendingTitle)) {
            Intent intent = new Intent();
            // The pending title is what AddressActivity receives as its id extra.
            intent.putExtra("id", activity.pendingTitle);
            intent.putExtra("name", "收货地址填写");
            intent.setClass(activity, AddressActivity.class);
            activity.startActivity(intent);
        } else if (activity.pendingCount == 0) {
            ToastUtils.showText(activity, "您还未连续签到10天，请继续加油");
        } else if (activity.pendingCount == 2) {
            ToastUtils.showText(activity, "您已领取本次活动的奖品，感谢您的参与");
        } else if (activity.pendingType == 0) {
            // The dialog's single button cancels it through CancelDialogListener.
            DialogInterface.OnClickListener cancel = new CancelDialogListener(this);
            new MessageDialog.Builder(activity).setMessage("很抱歉，本次活动的奖品已经领完了，下次尽早，感谢您的参与，祝您生活愉快").setButtonText("我知道了").setButtonListener(cancel).create().show();
        }
    }
}
