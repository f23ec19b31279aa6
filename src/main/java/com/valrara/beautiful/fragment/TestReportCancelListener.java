/*
 * Handles a two-button dialog for TestReportFragment. The dialog is cancelled on every button, and
 * any button other than the negative one also finishes the host activity.
 */
package com.valrara.beautiful.fragment;

import android.content.DialogInterface;

class TestReportCancelListener implements DialogInterface.OnClickListener {
    final TestReportFragment fragment;

    TestReportCancelListener(TestReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (which != DialogInterface.BUTTON_NEGATIVE) {
            this.fragment.getActivity().finish();
        }
    }
}
