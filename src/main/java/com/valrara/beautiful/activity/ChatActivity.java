/*
 * Hosts the chat screen in one fragment, registering that fragment with MessageReceiver while the
 * activity lives and clearing it on destroy. Activity results go to the hosted fragment, and a
 * back press only leaves the screen when the fragment reports no input shown.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.ChatFragment;
import com.valrara.beautiful.push.MessageReceiver;

public class ChatActivity extends BaseActivity {

	private ChatFragment chatFragment;

	@Override
	public int getLayoutResource() {
		return R.layout.base_activity_fragment_layout;
	}

	@Override
	protected Fragment createFragment() {
		chatFragment = ChatFragment.newInstance();
		// Registered here so the receiver has the fragment as its filter from the moment it is
		// created.
		MessageReceiver.setFilter(chatFragment);
		return  chatFragment;
	}

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	protected void setupView() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the registration so the receiver stops referring to this activity's fragment once
		// it is gone.
		MessageReceiver.setFilter(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mFragment != null)
			mFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// While input is shown the back press is swallowed and the activity stays open.
		if (chatFragment != null && chatFragment instanceof ChatFragment && !chatFragment.isInputShown())
			super.onBackPressed();
	}
}
