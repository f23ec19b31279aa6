/*
 * Turns the uploaded byte count into a whole percentage for its task, skipping the update if the
 * task was cancelled. For example, 2,500,000 of 10,000,000 bytes posts 25.
 */
package com.valrara.beautiful.activity;

import com.support.libs.volley.multipart.ProgressListener;

class UploadProgressListener implements ProgressListener {
	final VideoUploadActivity.UploadTask task;

	UploadProgressListener(VideoUploadActivity.UploadTask t) {
		task = t;
	}

	@Override
	public void onProgress(long uploadedSize) {
		if (task.isCancelled()) return;
		task.postProgress((int) (((float) uploadedSize) / task.activity.fileSize * 100));
	}
}
