/*
 * Reacts to the upload dialog: the negative button starts an UploadTask on the activity's video,
 * and any other button closes the activity.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

import com.valrara.beautiful.account.UserManager;

class VideoUploadConfirmListener implements DialogInterface.OnClickListener {
	final VideoUploadActivity activity;

	VideoUploadConfirmListener(VideoUploadActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		if (which != DialogInterface.BUTTON_NEGATIVE) {
			activity.finish();
			return;
		}
		
		activity.stateText.setText("上传中");
		activity.uploadTask = activity.new UploadTask(activity, "https://app.example/beauty/api/v1/file/upload", UserManager.getToken(), activity.uploadCallback);
		activity.uploadTask.execute(activity.videoPath, "21");
		// VideoUploadListener.onFailure sets this flag back to false.
		activity.isUploading = true;
	}
}
