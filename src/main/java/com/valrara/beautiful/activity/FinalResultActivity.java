/*
 * Shows a skin-test conclusion whose title and description come from the launch intent, and lets
 * the user save it. The start button calls submitAnswer, which sends the intent's raw "result"
 * along with is_save=1, the group id and the token; SaveResultListener handles the response. Both
 * the back key and the left button open a save prompt answered by FinalResultDialogListener
 * instead of closing at once.
 */
package com.valrara.beautiful.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.support.libs.activity.BaseActivity;
import com.support.libs.widgets.MessageDialog;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;

import java.util.HashMap;
import java.util.Map;

public class FinalResultActivity extends BaseActivity implements View.OnClickListener {

	private TextView descView, titleView;
	private int groupId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		descView = (TextView) findViewById(R.id.tv_desc);
		titleView = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.start_btn).setOnClickListener(this);
		// If group_id is missing it defaults to 0, and "0" is what gets sent.
		groupId = getIntent().getIntExtra("group_id", 0);
		String desc = getIntent().getStringExtra("desc");
		String title = getIntent().getStringExtra("title");
		descView.setText(desc);
		titleView.setText(title);
		setTitleText("测试结论");
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; it always shows the save prompt.
		clickLeftButton();
	}

	@Override
	protected void clickLeftButton() {
		final MessageDialog.Builder builder = new MessageDialog.Builder(this);
		builder.setMessage((CharSequence) "是否保存本次肤质测试的结论？");
		builder.setCancelable(true);
		builder.setNegativeButton("取消").setPositiveButton("保存");
		builder.setButtonListener(new FinalResultDialogListener(this));
		builder.create().show();
	}

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.final_result_activity_layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start_btn:
				submitAnswer();
				break;
		}
	}

	final void submitAnswer() {
		Map<String, String> params = new HashMap<String, String>();
		// The "result" extra is passed through unchanged as the data field.
		params.put("data", getIntent().getStringExtra("result"));
		params.put("is_save", "1");
		params.put("group_id", String.valueOf(groupId));
		params.put("token", UserManager.getToken());
		ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/questionnaire/set_answer", params,
				new SaveResultListener(this), true);
	}
}
