/*
 * Turns upload messages into UI steps for the recording activity. The three what codes are package
 * constants, shared with RecordProgressListener, which posts MSG_PROGRESS.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.support.libs.utils.ToastUtils;
import com.valrara.beautiful.ResponseChecker;

/**
 * 录制页的主线程消息：上传中显示等待框；上传成功后带上视频路径、封面地址和时长（毫秒）打开视频信息填写页
 */
class RecordHandler extends Handler {
	static final int MSG_PROGRESS = 1;
	static final int MSG_SUCCESS = 2;
	static final int MSG_FAILURE = 3;

	final VideoRecordActivity activity;

	RecordHandler(VideoRecordActivity act) {
		activity = act;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PROGRESS:
			ResponseChecker.showDialog(activity);
			break;
		case MSG_SUCCESS:
			ResponseChecker.dismissDialog();
			Intent intent = new Intent(activity, VideoUploadDetailActivity.class);
			intent.putExtra("path", activity.videoPath);
			// For success messages, msg.obj must be the uploaded cover's url string, or the cast
			// fails.
			intent.putExtra("url", (String) msg.obj);
			// Seconds are converted to milliseconds as a long; for example, 60 seconds gives
			// 60000.
			intent.putExtra("time", activity.durationSeconds * 1000L);
			activity.startActivity(intent);
			// The recording screen closes, so back from the detail page does not return to it.
			activity.finish();
			break;
		case MSG_FAILURE:
			ResponseChecker.dismissDialog();
			ToastUtils.showText(activity, "上传失败，请检查网络链接");
			break;
		default:
			break;
		}
	}
}
