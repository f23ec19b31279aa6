/*
 * Hosts the question list for one theme and adds a question button. The fragment is built from the
 * intent extras id, name, user_name and user_head, and the extra title becomes the page title. The
 * right button opens PublicQuestionActivity for the same theme id when the user is logged in;
 * otherwise it shows a login prompt. The share-platform callbacks do nothing.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.support.libs.activity.BaseActivity;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.DialogUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.fragment.QuestionListFragment;

import java.util.HashMap;

/**
 * 问题列表页
 */
public class QuestionListActivity extends BaseActivity implements PlatformActionListener {
	private BaseCursorListFragment fragment;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected Fragment createFragment() {
		// Called by the base activity to get its content fragment; the instance is also kept in
		// the field.
		fragment = QuestionListFragment.newInstance(
				getIntent().getStringExtra("id"),
				getIntent().getStringExtra("name"),
				getIntent().getStringExtra("user_name"),
				getIntent().getStringExtra("user_head"));
		return fragment;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.base_activity_fragment_layout;
	}

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	protected void setupView() {
		setTitleText(getIntent().getStringExtra("title"));
	}

	@Override
	protected CharSequence getRightButtonText() {
		return "提问";
	}

	@Override
	protected void clickRightButton() {
		// Login is judged only by a non-empty token, so a null or empty token both lead to the
		// dialog.
		if (!TextUtils.isEmpty(UserManager.getToken())) {
			startActivity(new Intent(this,PublicQuestionActivity.class)
					.putExtra("themeId", getIntent().getStringExtra("id")));
		}else{
			// The dialog's confirm action is handled by LoginClickListener with this activity.
			DialogUtils.showConfirmDialog(this,"您还没有登录", "取消", "去登录", new LoginClickListener(this));
		}
	}
	
	/**
	 * Share results, errors and cancels are ignored.
	 */
	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
	}
}
