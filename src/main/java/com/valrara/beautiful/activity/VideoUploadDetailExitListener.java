/*
 * Handles the leave prompt on the upload details screen. The dialog is cancelled, and every button
 * except the negative one finishes the activity.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

/**
 * 补充视频信息 退出界面 时 处理类
 *
 */
class VideoUploadDetailExitListener implements DialogInterface.OnClickListener {
	final VideoUploadDetailActivity activity;

	VideoUploadDetailExitListener(VideoUploadDetailActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		if (which != DialogInterface.BUTTON_NEGATIVE)
			activity.finish();
	}
}
