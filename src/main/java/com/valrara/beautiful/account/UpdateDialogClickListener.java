/*
 * Handles a click on the update dialog using VersionUpdater's static state. The positive button
 * installs the package if it is already downloaded. Otherwise it starts the download service with
 * the update's URL and version name.
 */
package com.valrara.beautiful.account;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.activity.VersionDownService;

final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (VersionUpdater.apkDownloaded) {
                VersionUpdater.installApk(BeautifulApp.instance);
            } else {
                VersionUpdater.activity_.startService(new Intent(VersionUpdater.activity_, VersionDownService.class)
                        .putExtra("action", "start")
                        .putExtra("notificationId", 10)
                        .putExtra("url", VersionUpdater.apkUrl)
                        .putExtra("name", VersionUpdater.versionName));
            }
        }
        // Every button dismisses the dialog. A forced upgrade then also finishes the activity, and
        // any exception from that is only printed.
        dialog.dismiss();
        if (VersionUpdater.forceUpgrade) {
            try {
                VersionUpdater.activity_.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
