/*
 * Hosts a MyUploadVideoFragment in a layout without a title bar and routes the back key through
 * that fragment, so an active edit mode is left before the screen closes.
 */
package com.valrara.beautiful.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.MyUploadVideoFragment;

public class MyUploadVideoActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return MyUploadVideoFragment.newInstance();
	}
	
	@Override
	public int getLayoutResource() {
		return R.layout.base_activity_fragment_without_title_layout;
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * A true result from exitEditMode keeps the activity open, and only false falls through to the
	 * default back handling. When mFragment is null or of another type, the press does nothing.
	 */
	@Override
	public void onBackPressed() {
		if(mFragment != null && mFragment instanceof MyUploadVideoFragment) {
			boolean result = ((MyUploadVideoFragment)mFragment).exitEditMode();
			if(!result) {
				super.onBackPressed();
			}
		}
	}
}
