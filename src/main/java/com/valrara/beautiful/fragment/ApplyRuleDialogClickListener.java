/*
 * Dialog button handler that holds the apply id, status and product id captured when the dialog
 * was built. Any button dismisses the dialog. Only the positive button acts: it opens
 * ApplyUseActivity with type 2 and the fragment's current report URL, then finishes the host.
 */
package com.valrara.beautiful.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.valrara.beautiful.activity.ApplyUseActivity;

class ApplyRuleDialogClickListener implements DialogInterface.OnClickListener {
    final ApplyRuleFragment fragment;
    final String applyId;
    final int applyStatus;
    final String productId;

    ApplyRuleDialogClickListener(ApplyRuleFragment fragment, String applyId, int applyStatus, String productId) {
        this.fragment = fragment;
        this.applyId = applyId;
        this.applyStatus = applyStatus;
        this.productId = productId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == which) {
            if (!TextUtils.isEmpty(applyId)){
                // The launch is skipped when the apply id is null or empty, but the host still
                // finishes on the next line.
                fragment.hostActivity.startActivity(new Intent(fragment.hostActivity, ApplyUseActivity.class).putExtra("type", 2).putExtra("apply_id", applyId).putExtra("apply_status", applyStatus).putExtra("report_url", fragment.reportUrl).putExtra("product_id", productId));
            }
            fragment.hostActivity.finish();
        }
    }
}
