/*
 * Hosts the home screen: radio-button tabs over a ViewPager, a rotating banner header and a
 * navigation drawer whose user section depends on login state. setupView runs the whole startup in
 * a fixed order: status-bar padding, banner, drawer, update check, statistics, the service config
 * request, the tab buttons, the user views and the pager. onClick and selectTab read the arrays
 * and views that setupView fills, so they only work after it has run. currentIndex and
 * previousIndex are shared by the tab clicks and the pager setup. On KitKat and above, except on
 * the OPPO R7 layout, the header behavior's expand and collapse events turn the list fragments'
 * refresh off and on.
 */
package com.valrara.beautiful.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.activity.BaseActivity;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.StatusBarUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.support.libs.widgets.MyImageSwitcher;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.DeviceInfo;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.account.VersionUpdater;
import com.valrara.beautiful.behavior.HeaderBannerBehavior;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.fragment.CaseListFragment;
import com.valrara.beautiful.fragment.ForumListFragment;
import com.valrara.beautiful.fragment.QuestionsListFragment;
import com.valrara.beautiful.fragment.VideoListFragment;
import com.valrara.beautiful.model.UserInfo;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.widget.BannerManager;
import com.valrara.beautiful.widget.ThreeItemDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the header listener so expand and collapse events of the banner header reach this
 * activity.
 */
public class MainActivity extends BaseActivity implements HeaderBannerBehavior.OnHeaderStateListener{
	private CoordinatorLayout mainContentLayout;
	private ImageView navServiceImage;
	/**
	 * Registered for two local broadcast actions in setupView and unregistered in onDestroy.
	 */
	private BroadcastReceiver messageReceiver = new MessageReceiver(this);
	/**
	 * Set in setupView and finished again on logout; it holds the most recently set-up instance.
	 */
	public static MainActivity activeInstance;
	RadioButton[] radioButtons; //指示器数组
	private View weiboHeaderView;
	private HeaderBannerBehavior headerBannerBehavior;

	/**
	 * Chooses the layout, and it also decides whether the status-bar padding and the header
	 * behavior are set up.
	 */
	static final boolean isKitKatOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	/**
	 * Exact match on the model string; this check wins over the API level when the layout is
	 * picked.
	 */
	static final boolean isOppoR7 = TextUtils.equals("OPPO R7", Build.MODEL);

	int currentIndex = 0;   // 记录当前选中第一个指示器
	int previousIndex = -1; // 记录上一次选中第一个指示器

	private UserInfo userInfo;
	DrawerLayout drawerLayout;
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
	Fragment currentFragment;
	/**
	 * Receives the homepage text config requested by loadHomepageText.
	 */
	ResponseListener globalConfigListener = new MainResponseCallback(this);

	@Override
	public int getLayoutResource() {
		// An OPPO R7 gets the R7 layout on any version; another device on API 19 or above gets
		// layout2; anything older gets the plain layout.
		return isOppoR7 ? R.layout.activity_main_new_r7_layout :
				(isKitKatOrAbove ? R.layout.activity_main_new_layout2 : R.layout.activity_main_new_layout);
	}

	@Override
	protected CharSequence getRightButtonText() {
		return "发布";
	}

	@Override
	protected void clickRightButton() {
		// The publish popup opens as a drop-down below the toolbar.
		showPublishPopup(mToolbar);
	}

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.icon_main_left_nav;
	}


	@Override
	protected void setupView() {
		setTitleText("搜索您想了解的内容");
		activeInstance = this;
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Keeps up to two pages on each side of the current one alive, so a nearby tab is not
		// rebuilt on each switch.
		viewPager.setOffscreenPageLimit(2);
		mainContentLayout = (CoordinatorLayout) findViewById(R.id.main_content);
		if (mainContentLayout != null && isKitKatOrAbove && !isOppoR7) {
			int statusBarHeight = StatusBarUtils.getStatusBarHeight(getBaseContext());
			// A negative top padding equal to the status-bar height shifts the content up under
			// the status bar.
			mainContentLayout.setPadding(0, -statusBarHeight, 0, 0);
		}

		radioBottomDrawable = getResources().getDrawable(R.drawable.bg_radio_bottom);
		// setCompoundDrawables draws with the drawable's existing bounds, so without these bounds
		// the tab underline would have zero size.
		radioBottomDrawable.setBounds(0, 0, radioBottomDrawable.getMinimumWidth(), radioBottomDrawable.getMinimumHeight());

		bannerSwitcher = (MyImageSwitcher) findViewById(R.id.banner_image);
		bannerSwitcher.setVisibility(View.GONE);
		bannerSwitcher.setInterceptTouchEvent(false);
		bannerSwitcher.setAnimations(R.anim.anim_in_alpha, R.anim.anim_out_alpha);
		bannerSwitcher.setPadding(0, 0, 0, 0);

		LinearLayout bannerDotLayout = (LinearLayout) findViewById(R.id.banner_dot);
		bannerSwitcher.setDotLayout(bannerDotLayout);
		bannerSwitcher.setShowIndicator(true);
		// The last call wins, so the switcher ends up intercepting touches.
		bannerSwitcher.setInterceptTouchEvent(true);

		bannerController = new BannerManager(bannerSwitcher, "1", this);
		bannerController.requestBanners("1", false);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mCenterTitleView.setOnClickListener(new MainSearchClickListener(this));

		NavigationView mNavigationView = (NavigationView) findViewById(R.id.nav_view);
		if (mNavigationView != null) {
			setupNavigation(mNavigationView);
		}

		// The cached user is used by initUserViews and onClick; it is reloaded only when
		// onActivityResult receives result code 2.
		userInfo = UserManager.getCurrentUser();

		VersionUpdater.checkUpdate(this, true);

		// When the flag is false, statistics are submitted. When it is true, it is reset and
		// submission is skipped, so a recorded login suppresses exactly one submission.
		if (SharedPrefs.getBooleanValue(this, "key_prefs_is_login_recorded", false) == false) {
			submitStatistics();
		} else {
			SharedPrefs.putBooleanValue(this, "key_prefs_is_login_recorded", false);
		}

		// The service config is requested only for a logged-in user, judged by a non-empty token.
		if (!TextUtils.isEmpty(UserManager.getToken()))
			loadKefuConfig();

		// Today's date is formatted as yyyyMMdd and parsed to an eight-digit int. It is compared
		// with the value stored under this user's key, so only the same day's number counts as a
		// match.
		if (SharedPrefs.getIntValue(this, "prefs_sign_activity_time" + UserManager.getUserId(), 0)
				!= CommonUtils.parseInt(CommonUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd"))) {
			onSignDone();
		} else {
			// On a match, the deferred task runs one second later on this thread's looper.
			new Handler().postDelayed(new MainRefreshRunnable(this), 1000);
		}
		// These run in order: the tab underline drawable must already exist, initUserViews needs
		// userInfo, and the pager starts at currentIndex.
		initRadioButtons();
		initUserViews();
		setupViewPager();

		if (isKitKatOrAbove && !isOppoR7) {
			weiboHeaderView = (View) findViewById(R.id.id_weibo_header);
			// The header view must carry a HeaderBannerBehavior in its CoordinatorLayout params
			// for this cast.
			headerBannerBehavior = (HeaderBannerBehavior) ((CoordinatorLayout.LayoutParams) weiboHeaderView.getLayoutParams()).getBehavior();
			headerBannerBehavior.setOnHeaderStateListener(this);
		}

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		// One receiver serves both actions, so the single unregister in onDestroy removes both
		// filters.
		broadcastManager.registerReceiver(messageReceiver,
				new IntentFilter("intent.action.receive.new.message"));
		broadcastManager.registerReceiver(messageReceiver,
				new IntentFilter("intent.action.receive.new.system.message"));
	}

	/**
	 * Sends nothing when the JSON is empty or null; the token is added only for a logged-in user.
	 */
	private void submitStatistics() {
		Map<String, String> params = new HashMap<String, String>();
		String json = buildStatisticsJson();
		if (!TextUtils.isEmpty(json)) {
			params.put("data", json);
			if (!TextUtils.isEmpty(UserManager.getToken())) {
				params.put("token", UserManager.getToken());
			}
			ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/statistics/submit.json",
					params, new MainServiceCallback(this), false);
		}
	}

	/**
	 * 获取统计信息
	 */
	public String buildStatisticsJson() {
		// Builds a list of two records, a type 1 device record and a type 2 login event, then
		// wraps it with a timestamp and the device id. If a put fails partway, the inner catch
		// keeps what was built so far and that text is still returned.
		try {
			JSONObject jsonObject = new JSONObject();
			try {
				JSONArray data = new JSONArray();
				JSONObject obj_0 = new JSONObject();
				obj_0.put("type", 1);
				obj_0.put("channel", 6);
				obj_0.put("ver", "2.1.2");
				String model = Build.MODEL;
				obj_0.put("device_model", model);
				String os = Build.VERSION.RELEASE;
				obj_0.put("os", os);
				String imei = null;
				// getDeviceId can throw, for example without the phone permission; imei then stays
				// null.
				try {
					TelephonyManager telephonyManager = (TelephonyManager) BeautifulApp.instance.getSystemService(
							Context.TELEPHONY_SERVICE);
					imei = telephonyManager.getDeviceId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// org.json removes a key whose value is put as null, so a null imei leaves no
				// "imei" field at all.
				obj_0.put("imei", imei);
				data.put(obj_0);

				JSONObject obj_1 = new JSONObject();
				obj_1.put("type", 2);
				obj_1.put("name", "login");
				obj_1.put("begin", System.currentTimeMillis());
				data.put(obj_1);

				// This is a separate clock read from the login "begin" value, so the two times can
				// differ by a few milliseconds.
				jsonObject.put("time", System.currentTimeMillis());
				jsonObject.put("device", DeviceInfo.getDeviceId(this));
				jsonObject.put("list", data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject.toString();
		} catch (Exception eex) {

		}
		return null;
	}

	/**
	 * The response is handled by globalConfigListener.
	 */
	final void loadHomepageText() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", "homepage.text");
		ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/article/query_global_config", params, globalConfigListener, false);
	}

	private void onSignDone() {
	}

	/*提问*/
	BaseCursorListFragment questionsFragment;
	/*论坛*/
	BaseCursorListFragment forumFragment;
	/*视频*/
	BaseCursorListFragment videoFragment;
	/*案例*/
	BaseCursorListFragment caseFragment;
	/**
	 * The adapter and the page listener both get this activity, and the pager opens on
	 * currentIndex.
	 */
	public void setupViewPager() {
		pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentIndex);
		viewPager.setOnPageChangeListener(new MainTabPageListener(this));
	}

	private MyImageSwitcher bannerSwitcher;
	private BannerManager bannerController;
	Drawable radioBottomDrawable;
	private ViewPager viewPager;
	private Button personalInfoButton;
	private LinearLayout personalMeLayout;
	private TextView nameText, likeText, problemText, testText;
	private RelativeLayout feedbackLayout, videoLayout, systemLayout, settingLayout,
			applyLayout;
	private View feedbackLine, systemLine;
	private ImageView headImage;
	private Button loginOutButton;
	TextView systemDotNew;


	/**
	 * Needs userInfo to be set first. When logged out, it hides every personal entry and the
	 * logout button, and the name area invites the user to log in.
	 */
	private void initUserViews() {
		feedbackLine = findViewById(R.id.user_feedback_line);
		systemLine = findViewById(R.id.user_system_line);
		navServiceImage = (ImageView) findViewById(R.id.nav_service_text);
		headImage = (ImageView) findViewById(R.id.personal_head_icon);
		personalMeLayout = (LinearLayout) findViewById(R.id.personal_me_layout);
		nameText = (TextView) findViewById(R.id.personal_name);
		personalInfoButton = (Button) findViewById(R.id.personal_info);
		likeText = (TextView) findViewById(R.id.personal_my_like);
		problemText = (TextView) findViewById(R.id.personal_my_problem);
		testText = (TextView) findViewById(R.id.personal_my_test);
		feedbackLayout = (RelativeLayout) findViewById(R.id.user_feedback_layout);
		applyLayout = (RelativeLayout) findViewById(R.id.user_apply_layout);
		systemLayout = (RelativeLayout) findViewById(R.id.user_system_layout);
		videoLayout = (RelativeLayout) findViewById(R.id.user_video_layout);
		settingLayout = (RelativeLayout) findViewById(R.id.user_setting_layout);
		loginOutButton = (Button) findViewById(R.id.nav_login_out);
		systemDotNew = (TextView) findViewById(R.id.system_dot_new);
		// The && short-circuits, so the message table is queried only for a logged-in user.
		systemDotNew.setVisibility(userInfo.isLogin() && hasNewMessage() ? View.VISIBLE : View.GONE);

		navServiceImage.setOnClickListener(this);
		personalInfoButton.setOnClickListener(this);
		likeText.setOnClickListener(this);
		problemText.setOnClickListener(this);
		testText.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		systemLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		loginOutButton.setOnClickListener(this);
		applyLayout.setOnClickListener(this);

		if (userInfo.isLogin()) {
			// An empty nickname leaves the layout's own text in place.
			if (!TextUtils.isEmpty(userInfo.nickname)) {
				nameText.setText(userInfo.nickname);
			}
			Glide.with(this).load(userInfo.headImage).dontAnimate()
					.placeholder(R.drawable.default_header_img).into(headImage);
		} else {
			nameText.setText("你还没有登录哦～");
			personalInfoButton.setText("去登录");
			personalMeLayout.setVisibility(View.GONE);
			systemLayout.setVisibility(View.GONE);
			videoLayout.setVisibility(View.GONE);
			feedbackLine.setVisibility(View.GONE);
			systemLine.setVisibility(View.GONE);
			feedbackLayout.setVisibility(View.GONE);
			applyLayout.setVisibility(View.GONE);
			loginOutButton.setVisibility(View.GONE);
		}
	}

	private void initRadioButtons() {
		// The tab count comes from this array of view ids. Every entry must be an id inside this
		// layout, or findViewById returns null and the loop fails.
		TypedArray drawableArray = getResources().obtainTypedArray(R.array.home_radio_ids);
		radioButtons = new RadioButton[drawableArray.length()];
		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i] = (RadioButton) findViewById(drawableArray.getResourceId(i, 0));
			radioButtons[i].setOnClickListener(this);
		}
		// The TypedArray must be recycled after use; every id has already been read by this point.
		drawableArray.recycle();
		// currentIndex is 0 at startup, so the first tab starts checked and underlined.
		radioButtons[currentIndex].setCompoundDrawables(null, null, null, radioBottomDrawable);
		radioButtons[currentIndex].setChecked(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				// The toolbar's home button is the left nav icon, and it opens the drawer.
				drawerLayout.openDrawer(GravityCompat.START);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * One handler serves the drawer entries, the popup icons and the tabs; any id not listed falls
	 * through to selectTab.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.nav_service_text:
				if (UserManager.getCurrentUser().isLogin()) {
					startActivity(new Intent(MainActivity.this, ChatActivity.class));
				} else {
					startActivity(new Intent(MainActivity.this, ChatEmptyActivity.class));
				}
				break;
			case R.id.personal_info:
				// An empty userId means nobody is logged in, so the login screen opens and this
				// activity closes.
				if (!TextUtils.isEmpty(userInfo.userId)) {
					Intent intent = new Intent(MainActivity.this, PersonalActivity.class);
					// Request code 1 is shared with the system message screen; onActivityResult
					// branches only on the result code.
					startActivityForResult(intent, 1);
				} else {
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
					finish();
				}
				break;
			case R.id.personal_my_like:
				startActivity(new Intent(MainActivity.this, LabelAndLikeActivity.class)
						.putExtra("type", "6").putExtra("title", "我赞过的"));
				break;
			case R.id.personal_my_problem:
				startActivity(new Intent(MainActivity.this, MyQuestionsListActivity.class));
				break;
			case R.id.personal_my_test:
				startActivity(new Intent(MainActivity.this, TestMenuActivity.class));
				break;
			case R.id.user_apply_layout:
				startActivity(new Intent(MainActivity.this, MyApplyListActivity.class));
				break;
			case R.id.user_feedback_layout:
				startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
				break;
			case R.id.user_video_layout:
				if (!TextUtils.isEmpty(userInfo.userId)) {
					startActivity(new Intent(MainActivity.this, MyUploadVideoActivity.class));
				}
				break;
			case R.id.user_system_layout:
				Intent systemIntent = new Intent(MainActivity.this, SystemMessageActivity.class);
				startActivityForResult(systemIntent, 1);
				break;
			case R.id.user_setting_layout:
				startActivity(new Intent(MainActivity.this, SettingActivity.class));
				break;
			case R.id.nav_login_out:
				UserManager.logout(this);
				startActivity(new Intent(this, LoginActivity.class));
				// activeInstance is normally this same activity, and both finish calls close the
				// home screen after logout.
				activeInstance.finish();
				finish();
				break;
			case R.id.img_upload_video:
				// The popup is dismissed first so the window dim is restored before the dialog
				// opens.
				dismissPublishPopup();
				ThreeItemDialog dialog = new ThreeItemDialog(this, "视频上传", "视频拍摄", "取消");
				dialog.setItemSelectedListener(new MainActionListener(this));
				dialog.show();
				break;
			case R.id.img_ask:
				dismissPublishPopup();
				if (!TextUtils.isEmpty(UserManager.getToken())) {
					startActivity(new Intent(MainActivity.this, PublicProblemActivity.class));
				} else {
					startActivity(new Intent(MainActivity.this, LoginActivity.class).putExtra("is_from_inside", true));
				}
				break;
			default:
				selectTab(view);
				break;
		}
	}

	/**
	 * 切换tab
	 */
	private void selectTab(View view) {
		// Clears all underlines and then maps the clicked id to a page. For example, radio_three
		// while on tab 0 sets previous 0 and current 2, and the pager jumps to page 2 without
		// smooth scrolling. An unmatched id leaves currentIndex as it was, so the pager stays put
		// and only the underline is redrawn.
		if (viewPager != null) {
			previousIndex = currentIndex;
			for (int i = 0; i < radioButtons.length; i++) {
				radioButtons[i].setCompoundDrawables(null, null, null, null);
			}
			switch (view.getId()) {
				case R.id.radio_one:
					currentIndex = 0;
					break;
				case R.id.radio_two:
					currentIndex = 1;
					break;
				case R.id.radio_four:
					currentIndex = 3;
					break;
				case R.id.radio_three:
					currentIndex = 2;
					break;
			}
			setTabChecked(currentIndex);
			if (previousIndex != currentIndex) {
				viewPager.setCurrentItem(currentIndex, false);
			}

			if (isKitKatOrAbove && !isOppoR7) {
				// Re-applies the refresh state for the header's present position.
				syncPullWithHeader();
			}
		}
	}


	private void setTabChecked(int index) {
		radioButtons[index].setChecked(true);
		radioButtons[index].setCompoundDrawables(null, null, null, radioBottomDrawable);
	}

	private void setupNavigation(NavigationView navigationView) {
		navigationView.setNavigationItemSelectedListener(
				new NavMenuListener(this));
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//编辑用户信息返回
		if (resultCode == 2) {
			userInfo = UserManager.getCurrentUser();
			if (!TextUtils.isEmpty(userInfo.headImage) && headImage != null) {
				Glide.with(this).load(userInfo.headImage).placeholder(R.drawable.default_header).dontAnimate().into(headImage);
			}
			if (!TextUtils.isEmpty(userInfo.nickname)) {
				nameText.setText(userInfo.nickname);
			}
		} else if (resultCode == 3) {
			systemDotNew.setVisibility(View.GONE);
		}
	}

	private void showPublishPopup(View v) {
		final View popView = View.inflate(this, R.layout.main_popu_layout, null);
		ImageView imgUpLoadVideo = (ImageView) popView.findViewById(R.id.img_upload_video);
		ImageView imgAsk = (ImageView) popView.findViewById(R.id.img_ask);
		imgUpLoadVideo.setOnClickListener(this);
		imgAsk.setOnClickListener(this);
		Display display = getWindowManager().getDefaultDisplay();
		// A focusable popup the size of the display.
		popupWindow = new PopupWindow(popView, display.getWidth(), display.getHeight(), true);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims the activity window to half opacity; dismissPublishPopup sets it back to 1.
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		popupWindow.showAsDropDown(v);
		popView.setOnTouchListener(new MainTouchListener(this));
	}

	private PopupWindow popupWindow;

	/**
	 * Acts only while the popup is showing, and clears the field so a second call does nothing.
	 */
	final void dismissPublishPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1f;
			getWindow().setAttributes(params);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Any exception from unregistering is ignored.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * True when at least one row for the current user has is_new set to 1. Any exception,
	 * including a null cursor, yields false, and the cursor is always closed.
	 */
	public boolean hasNewMessage() {
		Cursor cur = null;
		boolean isNew = false;
		try {
			cur = getContentResolver().query(BeautifulContract.MessageNotifyTable.CONTENT_URI, null, "is_new=? AND userId=? ",
					new String[]{"1", UserManager.getUserId()}, null);
			if (cur.getCount() > 0) {
				isNew = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return isNew;
	}

	/**
	 * 请求客服ID
	 */
	private void loadKefuConfig() {
		// The response goes to the same callback type as the statistics submit.
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "kefu.id");
		params.put("platform", "2");
		ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/admin/query_global_config",
				params, new MainServiceCallback(this), false);
	}

	@Override
	public void onHeaderExpanded() {
		// While the header is expanded, the lists' refresh is switched off.
		disablePullRefresh();
	}

	@Override
	public void onHeaderCollapsed() {
		enablePullRefresh();
	}

	/**
	 * Each fragment field is cast to its concrete type. Fields still null are skipped, and the
	 * case list uses setLoading instead of setRefreshing.
	 */
	private void enablePullRefresh() {
		if (forumFragment != null) {
			((ForumListFragment) forumFragment).setRefreshing(true);
		}
		if (videoFragment != null) {
			((VideoListFragment) videoFragment).setRefreshing(true);
		}
		if (questionsFragment != null) {
			((QuestionsListFragment) questionsFragment).setRefreshing(true);
		}
		if (caseFragment != null) {
			((CaseListFragment) caseFragment).setLoading(true);
		}
	}

	private void disablePullRefresh() {
		if (forumFragment != null) {
			((ForumListFragment) forumFragment).setRefreshing(false);
		}
		if (videoFragment != null) {
			((VideoListFragment) videoFragment).setRefreshing(false);
		}
		if (questionsFragment != null) {
			((QuestionsListFragment) questionsFragment).setRefreshing(false);
		}
		if (caseFragment != null) {
			((CaseListFragment) caseFragment).setLoading(false);
		}
	}

	final void syncPullWithHeader() {
		// With no header behavior, as on older or R7 layouts, this always enables refresh.
		if (headerBannerBehavior != null && headerBannerBehavior.isHeaderExpanded()) {
			disablePullRefresh();
		} else {
			enablePullRefresh();
		}
	}

	final void collapseHeader() {
		// Collapses the header only when it is expanded.
		if (headerBannerBehavior != null && headerBannerBehavior.isHeaderExpanded()) {
			headerBannerBehavior.collapse();
		}
	}

	public static boolean isLetvOrHuaweiDevice() {
		// The manufacturer is lowercased first, so "HUAWEI" and "Huawei" both match.
		return TextUtils.equals(Build.MANUFACTURER.toLowerCase(), "letv") ||
				TextUtils.equals(Build.MANUFACTURER.toLowerCase(), "huawei");
	}


}
