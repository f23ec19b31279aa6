/*
 * Click handler that calls TestReportFragment.validateAndSubmit and ignores the clicked view.
 */
package com.valrara.beautiful.fragment;

import android.view.View;

class TestReportClickListener implements View.OnClickListener {
    final TestReportFragment fragment;

    TestReportClickListener(TestReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.validateAndSubmit();
    }
}
