/*
 * Collects a feedback message, keeps it as a draft and submits it. setupView restores any saved
 * draft and turns on the submit button when the draft is 5 to 200 characters long;
 * FeedbackTextWatcher follows later edits. Submitting trims the text, requires at least five
 * characters and sends it wrapped in a JSON object along with the user's token. Leaving with text
 * present asks first through a dialog answered by FeedbackExitListener; leaving with no text
 * clears the saved draft.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.ToastUtils;
import com.support.libs.widgets.MessageDialog;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common2.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	EditText feedbackEdit;
	TextView feedbackEditNumber, feedbackNumber, errorView;
	Button submitButton;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_feedback_layout;
	}

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	protected CharSequence getRightButtonText() {
		return "历史记录 ";
	}

	@Override
	protected void clickRightButton() {
		startActivity(new Intent(this, HistoryRecordActivity.class));
	}

	@Override
	protected void clickLeftButton() {
		// Sends the left button through the same draft check as the back key.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Text is trimmed first, so input that is only whitespace counts as empty and clears the
		// draft.
		if (feedbackEdit != null && !TextUtils.isEmpty(feedbackEdit.getText().toString().trim())) {
			MessageDialog.Builder builder = new MessageDialog.Builder(this);
			builder.setMessage((CharSequence) "是否保存您已填写的意见反馈？");
			builder.setNegativeButton("取消").setPositiveButton("确定");
			builder.setButtonListener(new FeedbackExitListener(this));
			builder.create().show();
		} else {
			SharedPrefs.putStringValue(this, "feedback_content", "");
			finish();
		}
	}

	@Override
	protected void setupView() {
		feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
		feedbackEditNumber = (TextView) findViewById(R.id.feedback_edit_number);
		feedbackNumber = (TextView) findViewById(R.id.feedback_number);
		submitButton = (Button) findViewById(R.id.feedback_submit_button);
		errorView =  (TextView) findViewById(R.id.feed_back_error);
		submitButton.setOnClickListener(this);
		String content = SharedPrefs.getStringValue(this, "feedback_content", "");
		if (!TextUtils.isEmpty(content)) {
			feedbackEdit.setText(content);
			feedbackEdit.setSelection(content.length());
			// Both limits are inclusive: a 4-character draft leaves the button as it is, and a
			// 200-character draft turns it on.
			if (content.length() >= 5 && content.length() <= 200)
				submitButton.setEnabled(true);
		}
		feedbackEdit.addTextChangedListener(new FeedbackTextWatcher(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.feedback_submit_button:
				submitFeedback();
				break;
		}
	}

	private void submitFeedback() {
		// Example: "  hi  " trims to "hi", which is 2 characters, so the user gets a toast and
		// nothing is sent.
		String feedback = feedbackEdit.getText().toString().trim();
		if (feedback.length() < 5) {
			ToastUtils.showText(this, "请输入您的意见！至少五个字！");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", UserManager.getToken());
			try {
				JSONObject json = new JSONObject();
				json.put("text", feedback);
				// The content field is a JSON string such as {"text":"..."}, not the bare text.
				params.put("content", json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/feedback/create_feedback", params,
					new FeedbackSubmitCallback(this), true);
		}
	}
}
