/*
 * Shows pages in a ViewPager switched by two radio buttons, titled from the launching intent's
 * "title" extra. setupView looks up the views, makes this activity their click listener and then
 * builds the pager. tabIndex holds the selected page and updateRadioButtons mirrors it onto the
 * radios. Page changes go to a PersonLikePageListener given this activity, and matching activity
 * results are passed on to currentFragment.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;

public class PersonLikeActivity extends BaseActivity {
	String title;
	private ViewPager viewPager;
	private RadioButton leftRadio, rightRadio;
	/**
	 * tabIndex uses 0 for the left radio and 1 for the right.
	 */
	int tabIndex = 0, pendingIndex = -1;
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
	
	Fragment currentFragment;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_person_like_layout;
	}

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	protected void setupView() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		setTitleText(title);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		leftRadio = (RadioButton) findViewById(R.id.radio_left);
		rightRadio = (RadioButton) findViewById(R.id.radio_right);
		leftRadio.setOnClickListener(this);
		rightRadio.setOnClickListener(this);
		initViewPager();
	}
	
	/**
	 * Only 0 or 1 checks a radio, and any other index unchecks both.
	 */
	final void updateRadioButtons() {
		if(leftRadio != null && rightRadio != null) {
			leftRadio.setChecked(tabIndex == 0);
			rightRadio.setChecked(tabIndex == 1);
		}
	}

	@Override
	public void onClick(View v) {
		onTabSelected(v);
	}
	
	/**
	 * Clicking the radio already selected does nothing. For example, the right radio at index 0
	 * sets tabIndex to 1, syncs the radios and moves the pager to page 1.
	 */
	private void onTabSelected(View v) {
		switch(v.getId()) {
		case R.id.radio_left:
			if(tabIndex != 0) {
				tabIndex = 0;
				updateRadioButtons();
				if(viewPager != null) {
					viewPager.setCurrentItem(tabIndex);
				}
			}
			break;
			
		case R.id.radio_right:
			if(tabIndex != 1) {
				tabIndex = 1;
				updateRadioButtons();
				if(viewPager != null) {
					viewPager.setCurrentItem(tabIndex);
				}
			}
			break;
		}
	}
	
	/**
	 * viewPager must already be found, so this runs at the end of setupView and starts on
	 * tabIndex.
	 */
	public void initViewPager() {
		pagerAdapter = new PersonLikePagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(tabIndex);
		viewPager.setOnPageChangeListener(new PersonLikePageListener(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 100 with result code 4 is forwarded, and only once currentFragment is
		// set.
		if(requestCode == 100
				&& currentFragment != null && resultCode == 4) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
