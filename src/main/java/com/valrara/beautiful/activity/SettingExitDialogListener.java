/*
 * Dialog handler in SettingActivity that clears the session through UserManager.logout and
 * restarts navigation at LoginActivity.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.beautiful.account.UserManager;

/**
 * Logout confirmation: positive keeps the settings screen; any other button logs out and returns
 * to the login screen.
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
                UserManager.logout(activity);
                // NEW_TASK combined with CLEAR_TASK empties the back stack, so Back from the login
                // screen cannot return to the signed-in screens. The finish below also closes the
                // settings screen.
                activity.startActivity(new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                activity.finish();
                break;
        }
    }
}
