package com.valrara.beautiful.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;

/**
 * 我点赞的内容，左右两页切换
 */
public class PersonalLikeActivity extends BaseActivity {

	private ViewPager viewPager;
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;

	private RadioButton leftRadio;
	private RadioButton rightRadio;

	int pendingIndex = -1;
	int selectedIndex = 0;
	private String userId;
	
	/**
	 * 接收转发的 onActivityResult 的Fragment
	 */
	Fragment currentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);				// 顶部栏
		mToolbar.setTitle(null);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		leftRadio = (RadioButton) findViewById(R.id.radio_left);
		rightRadio = (RadioButton) findViewById(R.id.radio_right);
		
		setupViewPager();			// 设置ViewPager
	}

	/**
	 * 读取用户ID，返回当前fragment
	 */
	@Override
	protected Fragment createFragment() {

		Intent intent = getIntent();
		userId = intent.getStringExtra("user_id");
		return mFragment;
	}

	/**
	 * 返回按钮资源ID
	 */
	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_switch_title_layout;
	}

	private void setupViewPager() {
		pagerAdapter = new LikePagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(selectedIndex);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));

		leftRadio.setOnClickListener(this);
		rightRadio.setOnClickListener(this);
	}


	/***
	 * Update RadioButtons state.
	 */
	final void updateRadioButtons() {
		if (leftRadio == null || rightRadio == null) {
			return;
		}

		leftRadio.setChecked(selectedIndex == 0);
		rightRadio.setChecked(selectedIndex == 1);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.radio_left:
				if (selectedIndex != 0) {
					selectedIndex = 0;
					updateRadioButtons();
					if (viewPager != null) {
						viewPager.setCurrentItem(selectedIndex);
					}
				}
				break;

			case R.id.radio_right:
				if (selectedIndex != 1) {
					selectedIndex = 1;
					updateRadioButtons();
					if (viewPager != null) {
						viewPager.setCurrentItem(selectedIndex);
					}
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(currentFragment != null) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
