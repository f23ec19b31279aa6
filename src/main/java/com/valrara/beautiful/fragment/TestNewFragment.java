/*
 * Shows the user's results for four questionnaire groups, numbered 1 to 4, each in its own card;
 * tapping a card opens TestActivity for that group. onViewInflated sets up the toolbar, finds the
 * views of each card and, on some screens, moves the connector lines. On each resume with a login
 * token, loadTestResults fetches the user's results and fills the card whose number matches each
 * row's group_id. It also keeps each group's result and conclusion for the click handler and sets
 * per-user preference flags. setupToolbar reads one of those flags to decide whether the
 * right-hand link to ResultActivity is shown. The views must be found before a reply arrives,
 * since the reply handler writes to them directly.
 */
package com.valrara.beautiful.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.support.libs.fragment.BaseFragment;
import com.support.libs.utils.CommonUtils;
import com.support.libs.utils.StatusBarUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.R;
import com.valrara.beautiful.activity.ResultActivity;
import com.valrara.beautiful.activity.TestActivity;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common2.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestNewFragment extends BaseFragment {
/**
 * Status bar padding is only added on API level 19 and above.
 */
private final static boolean isKitKat =Build.VERSION.SDK_INT >= 19;
    private	TextView title1Text,title2Text,title3Text,title4Text,result1Text,	result2Text,result3Text,result4Text
            ,symptom1Text,symptom2Text,symptom3Text,symptom4Text;
	/**
	 * Each group's conclusion from the latest reply; these stay null until results load and are
	 * then passed to TestActivity as "content".
	 */
	private  String conclusion1, conclusion2, conclusion3, conclusion4;
	private ImageView lineImage1,lineImage2,lineImage3,lineImage4;
	private TextView toolbarRightText;
	private	ImageView toolbarLeftImage;
	private Toolbar toolbar;
	/**
	 * Each group's result text from the latest reply, passed to TestActivity as "title"; null
	 * before any result arrives.
	 */
	private  String title1, title2, title3, title4;

    public static TestNewFragment newInstance(){
    	TestNewFragment fragment = new TestNewFragment();
        // The layout id is handed over in the arguments under "layoutResId" rather than chosen by
        // this class.
        Bundle args = new Bundle(2);
        args.putInt("layoutResId", R.layout.fragment_test_new_layout);
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * 自定义Toolbar
     */
	private void setupToolbar(View view){
		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setTitle("");
		if (toolbar != null) {
			setHasOptionsMenu(true);
			// On these versions a top padding equal to the status bar height keeps the toolbar
			// content below the status bar.
			if (isKitKat) {
				int statusBarHeight1 = StatusBarUtils.getStatusBarHeight(hostActivity);
				toolbar.setPadding(0,statusBarHeight1,0,0);
			}
			toolbar.inflateMenu(R.menu.menu_main);
			// Hides the first two items of menu_main, so that menu must hold at least two items or
			// getItem throws.
			MenuItem item1 = toolbar.getMenu().getItem(1);
			MenuItem item2 = toolbar.getMenu().getItem(0);
			item1.setVisible(false);
			item2.setVisible(false);
			toolbarLeftImage = (ImageView) view.findViewById(R.id.toolbar_left_img);
			toolbarRightText = (TextView) view.findViewById(R.id.toolbar_right_text);
			toolbarLeftImage.setOnClickListener(this);
			// The right-hand link is shown only for a logged-in user whose per-user
			// "show_test_result" flag is set, and loadTestResults sets that flag once any result
			// exists.
			boolean showResult = false;
			if (!TextUtils.isEmpty(UserManager.getToken())) {
				showResult = SharedPrefs.getBooleanValue(hostActivity, "show_test_result"+UserManager.getUserId(), false);
			}
			toolbarRightText.setVisibility(showResult?View.VISIBLE:View.GONE);
			toolbarRightText.setOnClickListener(this);
		}
	}

	@Override
	protected void onViewInflated(LayoutInflater inflater, View view) {
		super.onViewInflated(inflater, view);
        setupToolbar(view);
		title1Text = (TextView) view.findViewById(R.id.tv_title1);
		title2Text = (TextView) view.findViewById(R.id.tv_title2);
		title3Text = (TextView) view.findViewById(R.id.tv_title3);
		title4Text = (TextView) view.findViewById(R.id.tv_title4);
		result1Text = (TextView) view.findViewById(R.id.tv_result1);
		result2Text = (TextView) view.findViewById(R.id.tv_result2);
		result3Text = (TextView) view.findViewById(R.id.tv_result3);
		result4Text = (TextView) view.findViewById(R.id.tv_result4);

		symptom1Text = (TextView) view.findViewById(R.id.tv_text1);
		symptom2Text = (TextView) view.findViewById(R.id.tv_text2);
		symptom3Text = (TextView) view.findViewById(R.id.tv_text3);
		symptom4Text = (TextView) view.findViewById(R.id.tv_text4);
		lineImage1 = (ImageView) view.findViewById(R.id.line1);
		lineImage2 = (ImageView) view.findViewById(R.id.line2);
		lineImage3 = (ImageView) view.findViewById(R.id.line3);
		lineImage4 = (ImageView) view.findViewById(R.id.line4);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) lineImage1.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) lineImage2.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) lineImage3.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) lineImage4.getLayoutParams();

		RelativeLayout.LayoutParams layoutParams11 = (RelativeLayout.LayoutParams) symptom1Text.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams22 = (RelativeLayout.LayoutParams) symptom2Text.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams33= (RelativeLayout.LayoutParams) symptom3Text.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams44 = (RelativeLayout.LayoutParams) symptom4Text.getLayoutParams();

		// The line and symptom margins are overridden only when density is at least 3.0 or the
		// screen is under 1920 px tall; for example density 2.0 at 1280 px gets them, while
		// density 2.0 at 1920 px keeps the layout's own margins.
		float density = getResources().getDisplayMetrics().density;
		int   height = getResources().getDisplayMetrics().heightPixels;
		int   px1 = CommonUtils.dpToPx(50,getResources());
		int   px2 = CommonUtils.dpToPx(85,getResources());
		int   px3 = CommonUtils.dpToPx(52,getResources());
		int   px4 = CommonUtils.dpToPx(85,getResources());
		int   px5 = CommonUtils.dpToPx(70,getResources());
		int   px6 = CommonUtils.dpToPx(40,getResources());
		// Both branches set the same margins; only the screen check differs.
		if(density>=3.0){
			layoutParams1.setMargins(px1,px6,0,0);
			layoutParams2.setMargins(px1,px2,0,0);
			layoutParams3.setMargins(0, px5, px3, 0);
			layoutParams4.setMargins(0,px4,px1, 0);
		}else{
			if(height<1920) {
					layoutParams1.setMargins(px1,px6,0,0);
					layoutParams2.setMargins(px1,px2,0,0);
				layoutParams3.setMargins(0, px5, px3, 0);
				layoutParams4.setMargins(0,px4,px1, 0);
			}
		}
		// All four cards, along with the toolbar's image and text, go to the single onClick below.
		view.findViewById(R.id.rl_test1).setOnClickListener(this);
		view.findViewById(R.id.rl_test2).setOnClickListener(this);
		view.findViewById(R.id.rl_test3).setOnClickListener(this);
		view.findViewById(R.id.rl_test4).setOnClickListener(this);
	}

	/**
	 * 加载各子项结果
	 */
	public void loadTestResults() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", UserManager.getToken());
		ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/questionnaire/user_question_info", params, new ResponseListener() {

			@Override
			public void onResponse(JSONObject json, Map<String, String> header) {
				// A screen left before the reply has no resources to lay the results out with.
				if (ResponseChecker.isSuccess(json) && isAdded()) {
					// Each row of data.rows holds one group's result, level, conclusion and
					// symptom.
					JSONArray array = json.optJSONObject("data").optJSONArray("rows");
					int length = array.length();
					// With no rows nothing changes: the cards keep their layout state and no
					// preference flag is written.
					if (length > 0) {
						// Both flags are stored under keys ending in the user id, so one account's
						// results do not show the link for another; the "show_test_result" key is
						// the one setupToolbar reads.
						SharedPrefs.putBooleanValue(hostActivity, "prefs_question_have_result"+UserManager.getUserId(), true);
						toolbarRightText.setVisibility(View.VISIBLE);
						SharedPrefs.putBooleanValue(BeautifulApp.instance, "show_test_result"+UserManager.getUserId(), true);
						for (int i = 0; i < length; i++) {
							JSONObject jsonObject = array.optJSONObject(i);
							// A row is matched to a card by group_id; a missing group_id reads as
							// 0 and matches no card, and if two rows share a group the later row's
							// values win.
							if (jsonObject.optInt("group_id", 0) == 1 && result1Text != null) {
								String result = jsonObject.optString("result");
								int level = jsonObject.optInt("level");
								title1Text.setText(result);
								title1 = jsonObject.optString("result");
								conclusion1 = jsonObject.optString("conclusion");
								result1Text.setText(result);
								LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) result1Text.getLayoutParams();
								// The result bar grows 60 dp per level from an 80 dp base, e.g.
								// level 0 gives 80 dp and level 2 gives 200 dp; a missing level
								// reads as 0.
								layoutParams.width = CommonUtils.dpToPx(80+60*level, getResources());
								layoutParams.height = CommonUtils.dpToPx(40, getResources());
								result1Text.setVisibility(View.VISIBLE);
								result1Text.setLayoutParams(layoutParams);

								String symptom = jsonObject.optString("symptom");
								// An empty symptom hides both the symptom text and its connector
								// line, so neither is left pointing at nothing.
								if(!TextUtils.isEmpty(symptom)){
									symptom1Text.setVisibility(View.VISIBLE);
									lineImage1.setVisibility(View.VISIBLE);
									symptom1Text.setText(symptom);
								}else{
									symptom1Text.setVisibility(View.GONE);
									lineImage1.setVisibility(View.GONE);
								}
							} else if (jsonObject.optInt("group_id", 0) == 2 && result2Text != null) {
								String result = jsonObject.optString("result");
								int level = jsonObject.optInt("level");
								title2Text.setText(result);
								title2 = jsonObject.optString("result");
								conclusion2 = jsonObject.optString("conclusion");
								result2Text.setText(result);
								result2Text.setVisibility(View.VISIBLE);
								LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) result2Text.getLayoutParams();
								layoutParams.width = CommonUtils.dpToPx(80+60*level, getResources());
								layoutParams.height = CommonUtils.dpToPx(40, getResources());
								result2Text.setLayoutParams(layoutParams);

								String symptom = jsonObject.optString("symptom");
								if(!TextUtils.isEmpty(symptom)){
									symptom2Text.setVisibility(View.VISIBLE);
									lineImage2.setVisibility(View.VISIBLE);
									symptom2Text.setText(symptom);
								}else{
									symptom2Text.setVisibility(View.GONE);
									lineImage2.setVisibility(View.GONE);
								}
							} else if (jsonObject.optInt("group_id", 0) == 3 && result3Text != null) {
								String result = jsonObject.optString("result");
								int level = jsonObject.optInt("level");
								title3Text.setText(result);
								title3 = jsonObject.optString("result");
								conclusion3 = jsonObject.optString("conclusion");
								result3Text.setText(result);
								result3Text.setVisibility(View.VISIBLE);
								LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) result3Text.getLayoutParams();
								layoutParams.width = CommonUtils.dpToPx(80+60*level, getResources());
								layoutParams.height = CommonUtils.dpToPx(40, getResources());
								result3Text.setLayoutParams(layoutParams);

								String symptom = jsonObject.optString("symptom");
								if(!TextUtils.isEmpty(symptom)){
									symptom3Text.setVisibility(View.VISIBLE);
									lineImage3.setVisibility(View.VISIBLE);
									symptom3Text.setText(symptom);
								}else{
									symptom3Text.setVisibility(View.GONE);
									lineImage3.setVisibility(View.GONE);
								}
							} else if (jsonObject.optInt("group_id", 0) == 4 && result4Text != null) {
								String result = jsonObject.optString("result");
								int level = jsonObject.optInt("level");
								title4Text.setText(result);
								title4 = jsonObject.optString("result");
								conclusion4 = jsonObject.optString("conclusion");
								result4Text.setText(result);
								result4Text.setVisibility(View.VISIBLE);
								LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) result4Text.getLayoutParams();
								layoutParams.width = CommonUtils.dpToPx(80+60*level, getResources());
								layoutParams.height = CommonUtils.dpToPx(40, getResources());
								result4Text.setLayoutParams(layoutParams);

								String symptom = jsonObject.optString("symptom");
								if(!TextUtils.isEmpty(symptom)){
									symptom4Text.setVisibility(View.VISIBLE);
									lineImage4.setVisibility(View.VISIBLE);
									symptom4Text.setText(symptom);
								}else{
									symptom4Text.setVisibility(View.GONE);
									lineImage4.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}

			@Override
			public void onError(String error) {

			}
		}, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_test1:
			// Before results load, title1 and conclusion1 are null, so TestActivity then gets null
			// extras.
			startActivity(new Intent(hostActivity, TestActivity.class).putExtra("group_id", 1).putExtra("title", title1).putExtra("content", conclusion1));
			break;
		case R.id.rl_test2:
			startActivity(new Intent(hostActivity, TestActivity.class).putExtra("group_id", 2).putExtra("title", title2).putExtra("content", conclusion2));
			break;
		case R.id.rl_test3:
			startActivity(new Intent(hostActivity, TestActivity.class).putExtra("group_id", 3).putExtra("title", title3).putExtra("content", conclusion3));
			break;
		case R.id.rl_test4:
			startActivity(new Intent(hostActivity, TestActivity.class).putExtra("group_id", 4).putExtra("title", title4).putExtra("content", conclusion4));
			break;
			// The left toolbar image closes the whole host activity, not just this screen.
			case R.id.toolbar_left_img:
				hostActivity.finish();
				break;
			// Opens the full result screen; this text is only visible once the flag for the
			// current user is set.
			case R.id.toolbar_right_text:
				startActivity(new Intent(hostActivity, ResultActivity.class));
				break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Results are fetched on every resume so a test finished in TestActivity shows up on
		// return; without a token nothing is requested.
		if (!TextUtils.isEmpty(UserManager.getToken())) {
			loadTestResults();
		}
	}
}
