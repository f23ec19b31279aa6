/*
 * Handles the feedback submission reply. On success it shows a toast, clears the saved
 * "feedback_content" draft so the next visit starts empty, and finishes. On failure it only shows
 * a toast and keeps the screen open; network errors do nothing.
 */
package com.valrara.beautiful.activity;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.common2.SharedPrefs;

import java.util.Map;

import org.json.JSONObject;

/**
 * 反馈意见 提交回调类
 *
 */
class FeedbackSubmitCallback implements ResponseListener {
	final FeedbackActivity activity;

	FeedbackSubmitCallback(FeedbackActivity a) {
		activity = a;
	}

	@Override
	public void onError(String error) {
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> headers) {
		if (ResponseChecker.isSuccess(response)) {
			ToastUtils.showText(activity, "提交成功");
			SharedPrefs.putStringValue(activity, "feedback_content", "");
			activity.finish();
		} else {
			ToastUtils.showText(activity, "提交失败");
		}
	}
}
