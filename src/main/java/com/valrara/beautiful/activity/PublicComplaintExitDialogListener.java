/*
 * Exit confirmation for PublicComplaintActivity. The dialog is always dismissed. The positive
 * button keeps the screen open, and any other button finishes it.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

class PublicComplaintExitDialogListener implements DialogInterface.OnClickListener {
    final PublicComplaintActivity activity;

    PublicComplaintExitDialogListener(PublicComplaintActivity activity) {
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
