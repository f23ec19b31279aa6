/*
 * Handles the leave prompt on the video upload screen. The dialog is cancelled, and only the
 * negative button keeps the activity open.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

/**
 * 退出视频上传 处理类
 *
 */
class VideoUploadExitListener implements DialogInterface.OnClickListener {
    final VideoUploadActivity activity;

    VideoUploadExitListener(VideoUploadActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (which != DialogInterface.BUTTON_NEGATIVE)
            activity.finish();
    }
}
