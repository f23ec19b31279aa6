/*
 * Handles the thumbnail upload started from VideoPickActivity, and finds the chosen video through
 * the activity's selectedIndex, which VideoItemClickListener sets.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.UploadListener;
import com.valrara.beautiful.model.Video;

/**
 * 选中视频的封面上传结果：成功后带上视频路径、封面地址和时长（毫秒）打开视频信息填写页
 */
class VideoPickUploadListener implements UploadListener {
	final VideoPickActivity activity;

	VideoPickUploadListener(VideoPickActivity act) {
		activity = act;
	}

	@Override
	public void onSuccess(String url, String path) {
		// Relies on selectedIndex still pointing at the video whose thumbnail was uploaded.
		Video video = activity.videos.get(activity.selectedIndex);
		Intent intent = new Intent(activity, VideoUploadDetailActivity.class);
		intent.putExtra("path", video.getPath());
		intent.putExtra("url", url);
		intent.putExtra("time", video.getDuration());
		activity.startActivity(intent);
		// The picker closes once the detail page is started; on failure it stays open and shows
		// the error message.
		activity.finish();
	}

	@Override
	public void onFailure(String message, String path) {
		ToastUtils.showText(activity, message);
	}
}
