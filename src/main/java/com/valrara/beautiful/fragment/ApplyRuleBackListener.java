/*
 * Back button handler that closes the apply-rule fragment's host activity, whatever state the
 * fragment is in.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

class ApplyRuleBackListener implements View.OnClickListener {
    final ApplyRuleFragment fragment;

    ApplyRuleBackListener(ApplyRuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hostActivity.finish();
    }
}
