/*
 * Exit confirmation for PublicQuestionActivity. The dialog always closes. The positive button
 * keeps the screen, and any other button finishes it.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

class PublicQuestionExitDialogListener implements DialogInterface.OnClickListener {
    final PublicQuestionActivity activity;

    PublicQuestionExitDialogListener(PublicQuestionActivity activity) {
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
