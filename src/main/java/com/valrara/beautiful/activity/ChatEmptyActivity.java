/*
 * Shows a static empty-chat layout titled for customer service, whose one button logs the user
 * out, opens LoginActivity and finishes both the main activity and this one.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.account.UserManager;

public class ChatEmptyActivity extends BaseActivity {

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_chat_empty_layout;
	}

	@Override
	protected Fragment createFragment() {
		// Defers to the base class rather than supplying a fragment of its own.
		return super.createFragment();
	}

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	protected void setupView() {
		setTitleText("客服");
		((Button) findViewById(R.id.login_go_btn)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_go_btn:
				UserManager.logout(this);
				startActivity(new Intent(this, LoginActivity.class));
				// Finishing the main activity too keeps a back press from LoginActivity from
				// returning to the logged-out screens.
				MainNewActivity.instance.finish();
				finish();
				break;
		}
	}
}
