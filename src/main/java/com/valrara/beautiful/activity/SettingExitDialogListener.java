package com.valrara.beautiful.activity;

import android.content.DialogInterface;

/**
 * Exit-confirmation callback: any button other than positive finishes the settings screen.
 */
class SettingExitDialogListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    SettingExitDialogListener(SettingActivity activity) {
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
