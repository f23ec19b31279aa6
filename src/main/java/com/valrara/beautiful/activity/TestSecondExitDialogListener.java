/*
 * Second exit confirmation for TestActivity. The dialog is always dismissed. The positive button
 * keeps the test, and any other button finishes it.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

class TestSecondExitDialogListener implements DialogInterface.OnClickListener {
    final TestActivity activity;

    TestSecondExitDialogListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                break;

            default:
                activity.finish();
                break;
        }
    }
}
