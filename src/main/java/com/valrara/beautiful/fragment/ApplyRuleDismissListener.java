/*
 * Dialog button handler that only dismisses the dialog, whichever button was pressed; the fragment
 * it holds is not used.
 */
package com.valrara.beautiful.fragment;

import android.content.DialogInterface;

class ApplyRuleDismissListener implements DialogInterface.OnClickListener {
    final ApplyRuleFragment fragment;

    ApplyRuleDismissListener(ApplyRuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
