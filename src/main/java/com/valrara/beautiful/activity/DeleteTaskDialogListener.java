/*
 * Listener for the cancel-download dialog: every button dismisses the dialog and finishes the
 * activity. The positive button first sends the service a stop action for the url from the
 * activity's own launch intent.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 取消下载对话框："删除"时停止该下载任务；任何按钮都关闭本页
 */
class DeleteTaskDialogListener implements DialogInterface.OnClickListener {
    final VersionDownloadActivity activity;

    DeleteTaskDialogListener(VersionDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.startService(new Intent(activity, VersionDownService.class)
                    .putExtra("action", "stop")
                    .putExtra("url", activity.getIntent().getStringExtra("url")));
        }
        activity.finish();
    }
}
