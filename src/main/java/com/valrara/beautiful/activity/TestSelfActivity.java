/*
 * Shows a screen whose content is a MyRegionView created in code and added to the layout's root
 * FrameLayout during view setup.
 */
package com.valrara.beautiful.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.test.MyRegionView;

public class TestSelfActivity extends BaseActivity {
	
	@Override
	public int getLayoutResource() {
		return R.layout.activity_test_self_layout;
	}

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	protected void setupView() {
		FrameLayout rootView = (FrameLayout) findViewById(R.id.root);
		MyRegionView view = new MyRegionView(this);
		rootView.addView(view);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
}
