/*
 * Checks the feedback text on every change. The submit button is enabled only for 5 to 200
 * characters; longer text also shows the error view and turns both counters red. The character
 * count is written back after each change.
 */
package com.valrara.beautiful.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.valrara.beautiful.R;

/**
 * 输入意见反馈时 监听反馈字数
 *
 */
class FeedbackTextWatcher implements TextWatcher {
	final FeedbackActivity activity;

	FeedbackTextWatcher(FeedbackActivity a) {
		activity = a;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		final int number = s.toString().length();
		// Example: 4 characters disable submit, 5 and 200 enable it, and 201 disables it and shows
		// the error.
		if (TextUtils.isEmpty(s.toString()) || (number < 5)) {
			activity.submitButton.setEnabled(false);
		} else {
			if (number > 200) {
				activity.errorView.setVisibility(View.VISIBLE);
				activity.feedbackNumber.setTextColor(activity.getResources().getColor(R.color.color_red_text));
				activity.feedbackEditNumber.setTextColor(activity.getResources().getColor(R.color.color_red_text));
				activity.submitButton.setEnabled(false);
			} else {
				activity.errorView.setVisibility(View.GONE);
				activity.feedbackNumber.setTextColor(activity.getResources().getColor(R.color.default_text_color));
				activity.feedbackEditNumber.setTextColor(activity.getResources().getColor(R.color.default_text_color));
				activity.submitButton.setEnabled(true);
			}
		}
		// The count uses the full untrimmed text, so spaces count even though the exit dialog
		// saves a trimmed draft.
		activity.feedbackEditNumber.setText(String.valueOf(number));
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
