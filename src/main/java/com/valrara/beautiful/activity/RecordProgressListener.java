/*
 * Upload progress callback that posts the transferred byte count to the activity's handler as a
 * MSG_PROGRESS message, so the waiting dialog is shown on the main thread.
 */
package com.valrara.beautiful.activity;

import com.support.libs.volley.multipart.ProgressListener;

/**
 * 封面上传进度：已写出的字节数转发给 handler
 */
class RecordProgressListener implements ProgressListener {
	final VideoRecordActivity activity;

	RecordProgressListener(VideoRecordActivity act) {
		activity = act;
	}

	@Override
	public void onProgress(long transferred) {
		activity.handler.obtainMessage(RecordHandler.MSG_PROGRESS, transferred).sendToTarget();
	}
}
