/*
 * Tracks an upload for VideoUploadActivity. Progress moves the activity's progress bar, and
 * failure clears the uploading flag and shows a toast. Completion sends the uploaded URL, with the
 * activity's labels, title, duration and icon, as a video-creation request.
 */
package com.valrara.beautiful.activity;

import com.support.libs.utils.ToastUtils;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.listener.DownloadListener;
import com.valrara.beautiful.account.UserManager;

import java.util.HashMap;
import java.util.Map;

class VideoUploadListener implements DownloadListener {
	final VideoUploadActivity activity;

	VideoUploadListener(VideoUploadActivity act) {
		activity = act;
	}

	@Override
	public void onComplete(String url, String filePath) {
		try {
			Map<String, String> params = new HashMap<>();
			params.put("token", UserManager.getToken());
			params.put("video_url", url);
			params.put("labels", activity.labels);
			params.put("title", activity.videoTitle);
			params.put("video_length", String.valueOf(activity.videoDuration / 1000));
			params.put("icon", activity.videoUrl);
			// A new VideoCreateCallback receives this listener, and the final true is passed to
			// ResponseChecker unchanged; any exception while the request is built or sent is
			// swallowed.
			ResponseChecker.getRequest(activity, "https://app.example/beauty/api/v1/video/create_video", params, new VideoCreateCallback(this), true);
		} catch (Exception e) {
		}
	}

	@Override
	public void onProgress(Integer percent) {
		activity.progressBar.setProgress(percent);
	}

	@Override
	public void onFailure(String url, String error) {
		activity.isUploading = false;
		ToastUtils.showText(activity, "上传失败：" + url);
	}
}
