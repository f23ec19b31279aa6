/*
 * Handles both buttons of the update dialog for VersionDownloadActivity. It reads the
 * apkDownloaded flag and the url and version name that the version check stored on the activity.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 更新对话框：确定时已下载好则安装，否则开始下载新版本；之后关闭本页
 */
class UpdateDialogListener implements DialogInterface.OnClickListener {
    final VersionDownloadActivity activity;

    UpdateDialogListener(VersionDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (activity.apkDownloaded) {
                // 安装后本页自行关闭
                activity.installDownloadedApk();
                return;
            }
            // The download runs in VersionDownService: the extras ask it to start, use
            // notification id 10, and pass the url and latest version under url and name.
            activity.startService(new Intent(activity, VersionDownService.class)
                    .putExtra("action", "start")
                    .putExtra("notificationId", 10)
                    .putExtra("url", activity.downloadUrl)
                    .putExtra("name", activity.latestVersion));
        }
        // Reached after the negative button and after a download starts, but not after installing,
        // so the page closes in both of those cases.
        activity.finish();
    }
}
