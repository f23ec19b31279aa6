/*
 * Hosts a second home screen with four icon tabs over an IndexViewPager. The tab icons are loaded
 * once per class load in a static block and shared by every instance. setupView fills the
 * indicators, builds the pager and checks for updates. It then either requests sign-in info, when
 * the stored sign-in day for this user differs from today, or schedules a deferred task one second
 * later. Three response listeners receive the sign-in, video activity status and homepage text
 * replies.
 */
package com.valrara.beautiful.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.support.libs.activity.BaseActivity;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.account.VersionUpdater;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.widget.IndexViewPager;

import java.util.HashMap;

public class MainNewActivity extends BaseActivity {
	public static MainNewActivity instance;
	private static Drawable[] tabIcons;
	static {
		// Needs BeautifulApp.instance to be set before this class loads.
		Resources res = BeautifulApp.instance.getResources();
		tabIcons = new Drawable[4];
		int iconSmall = res.getDimensionPixelOffset(R.dimen.main_tab_icon_width);
		tabIcons[0] = res.getDrawable(R.drawable.main_tab_selector_1);
		tabIcons[1] = res.getDrawable(R.drawable.main_tab_selector_2);
		tabIcons[2] = res.getDrawable(R.drawable.main_tab_selector_3);
		tabIcons[3] = res.getDrawable(R.drawable.main_tab_selector_4);
		// Bounds are set to the tab icon size because setCompoundDrawables draws with existing
		// bounds.
		tabIcons[0].setBounds(0, 0, iconSmall, iconSmall);
		tabIcons[1].setBounds(0, 0, iconSmall, iconSmall);
		tabIcons[2].setBounds(0, 0, iconSmall, iconSmall);
		tabIcons[3].setBounds(0, 0, iconSmall, iconSmall);
	}


	IndexViewPager viewPager;
	private RadioGroup indicatorGroup;
	RadioButton[] indicatorButtons; //指示器数组
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
	Fragment currentFragment;
	int currentIndex = 0;   // 记录当前选中第一个指示器
	int previousIndex = -1; // 记录上一次选中第一个指示器
	ResponseListener signInListener = new SignInResponseListener(this);
	ResponseListener activityStatusListener = new VideoActivityResponseListener(this);
	ResponseListener homeConfigListener = new PopupResponseListener(this);

	@Override
	public int getLayoutResource() {
		return R.layout.activity_main_tab_layout;
	}

	@Override
	protected void setupView() {
		instance = this;
		viewPager = (IndexViewPager) findViewById(R.id.viewPager);
		// Any page is at most three away from another of the four, so all pages stay alive.
		viewPager.setOffscreenPageLimit(3);


		indicatorGroup = (RadioGroup) findViewById(R.id.indicator_layout);
		initIndicators();
		setupViewPager();

		VersionUpdater.checkUpdate(this, true);

		// Today's date as a yyyyMMdd int is compared with the value stored for this user; only a
		// mismatch triggers the sign-in request.
		if (SharedPrefs.getIntValue(this, "prefs_sign_activity_time" + UserManager.getUserId(), 0)
				!= CommonUtils.parseInt(CommonUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd"))) {
			requestSignIn();
		} else {
			new Handler().postDelayed(new MainNewDeferredTask(this), 1000);
		}
	}

	/**请求签到*/
	private void requestSignIn() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The token is sent only when logged in; otherwise the request goes out without it.
		if (!TextUtils.isEmpty(UserManager.getToken())) {
			params.put("token", UserManager.getToken());
		}
		ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/signin/signin_introduce", params, signInListener, false);
	}

	final void loadHomepageText() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", "homepage.text");
		ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/article/query_global_config", params, homeConfigListener, false);
	}

	/**查询视频活动状态*/
	final void queryActivityStatus() {
		// Sends an empty parameter map; the reply goes to activityStatusListener.
		ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/video/query_activity_status", new HashMap<String, String>(),
				activityStatusListener, false);
	}

	private void initIndicators() {
		// Fixed at four so that index i lines up with tabIcons[i], which is placed above the
		// label.
		indicatorButtons = new RadioButton[4];
		indicatorButtons[0] = (RadioButton) findViewById(R.id.indicator_one);
		indicatorButtons[1] = (RadioButton) findViewById(R.id.indicator_two);
		indicatorButtons[2] = (RadioButton) findViewById(R.id.indicator_three);
		indicatorButtons[3] = (RadioButton) findViewById(R.id.indicator_four);
		for (int i = 0; i < indicatorButtons.length; i++) {
			indicatorButtons[i].setOnClickListener(this);
			indicatorButtons[i].setCompoundDrawables(null, tabIcons[i], null, null);
		}
		indicatorButtons[currentIndex].setChecked(true);
	}

	public void setupViewPager() {
		pagerAdapter = new MainNewPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentIndex);
		viewPager.setOnPageChangeListener(new MainNewPageListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Only the four indicator ids change the index, and the pager moves without animation only
		// when the index actually changed.
		if (viewPager != null) {
			previousIndex = currentIndex;
			switch (view.getId()) {
				case R.id.indicator_one:
					currentIndex = 0;
					break;
				case R.id.indicator_two:
					currentIndex = 1;
					break;
				case R.id.indicator_three:
					currentIndex = 2;
					break;
				case R.id.indicator_four:
					currentIndex = 3;
					break;
			}
			if (previousIndex != currentIndex) {
				viewPager.setCurrentItem(currentIndex, false);
			}
		}
	}
}
