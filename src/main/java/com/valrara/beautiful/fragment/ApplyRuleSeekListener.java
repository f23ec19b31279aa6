/*
 * Page-select callback for the share dialog; it ignores the selected page and changes no state.
 */
package com.valrara.beautiful.fragment;

import com.valrara.beautiful.widget.ShareDialog;

class ApplyRuleSeekListener implements ShareDialog.PageSelectListener {
    final ApplyRuleFragment fragment;

    ApplyRuleSeekListener(ApplyRuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int page) {

    }
}
