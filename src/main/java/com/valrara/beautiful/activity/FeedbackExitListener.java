/*
 * Answers the dialog shown when leaving feedback. The positive button saves the trimmed draft
 * under "feedback_content", any other button clears it, and the activity finishes in both cases.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

import com.valrara.beautiful.common2.SharedPrefs;

/**
 * 关闭 意见反馈窗口 监听类
 *
 */
class FeedbackExitListener implements DialogInterface.OnClickListener {
	final FeedbackActivity activity;

	FeedbackExitListener(FeedbackActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if(DialogInterface.BUTTON_POSITIVE == which) {
			SharedPrefs.putStringValue(activity, "feedback_content", activity.feedbackEdit.getText().toString().trim());
		} else {
			SharedPrefs.putStringValue(activity, "feedback_content", "");
		}
		
		activity.finish();
		
	}
}
