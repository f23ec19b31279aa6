/*
 * Shows the about screen: the base activity inflates the about layout, setupView formats the fixed
 * string "1.0.0" into the version text, and a back icon fills the left button.
 */
package com.valrara.beautiful.activity;

import android.view.View;
import android.widget.TextView;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;

public class AboutActivity extends BaseActivity {

	@Override
	public int getLayoutResource() {
		return R.layout.activity_about_layout;
	}

	@Override
	protected void setupView() {
		((TextView) findViewById(R.id.tv_version_number)).setText(getString(R.string.version_number, "1.0.0"));
	}

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.ic_back;
	}

	@Override
	public void onClick(View v) {

	}
}
