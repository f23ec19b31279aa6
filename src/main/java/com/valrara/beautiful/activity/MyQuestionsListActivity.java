/*
 * Supplies the base activity with the shared fragment layout, a back drawable as left button and a
 * new MyQuestionsListFragment as its content.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.MyQuestionsListFragment;

public class MyQuestionsListActivity extends BaseActivity {

	@Override
	public int getLayoutResource() {
		return R.layout.base_activity_fragment_layout;
	}
	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}
	@Override
	protected Fragment createFragment() {
		return MyQuestionsListFragment.newInstance();
	}
	/**
	 * Empty, so any click routed to the activity is ignored.
	 */
	@Override
	public void onClick(View v) {
	
	}

}
