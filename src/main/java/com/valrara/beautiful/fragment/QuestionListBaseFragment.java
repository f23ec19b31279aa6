/*
 * Shows a theme with its creator, a two-way vote with a ratio bar, and two child pages in a
 * ViewPager switched by a pair of radio buttons. onViewInflated binds the views, makes this
 * fragment their click listener, sets up the pager and requests the theme info, whose response
 * goes to ThemeInfoLoadListener; votes reply through voteCallback. currentTab is shared by the
 * radio buttons, the pager and the page-change listener, and updateRadioState brings the buttons
 * in line with it.
 */
package com.valrara.beautiful.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.support.libs.fragment.BaseFragment;
import com.support.libs.utils.DialogUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class QuestionListBaseFragment extends BaseFragment {

	private ProgressBar progressBar;
	private TextView positiveText, negativeText;
	Button leftButton;
	Button rightButton;
	
	TextView themeTitle,creatorNameText;
	RoundedImageView headerImage;
	
	ViewPager viewPager;
	private RadioButton leftRadio;
	private RadioButton rightRadio;
	
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
	
	protected Fragment leftFragment;
	Fragment rightFragment;
	
	String themeId;
	String themeName;
	String creatorName;
	String creatorId;
	int positiveCount, negativeCount;
	/**
	 * -1 means no vote yet; the vote buttons only send a request in that state.
	 */
	int voteState = -1;
	String avatarUrl;
	String createTime;
	
	/**
	 * currentTab is 0 for the left page and 1 for the right, matching both the radio buttons and
	 * the pager positions.
	 */
	int currentVote = -1, currentTab = 0;
	
	@Override
	protected int getDefaultLayoutResId() {
		return R.layout.fragment_question_list_base;
	}
	
	@Override
	protected void onViewInflated(LayoutInflater inflater, View view) {
		super.onViewInflated(inflater, view);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		leftRadio = (RadioButton) view.findViewById(R.id.radio_left);
		rightRadio = (RadioButton) view.findViewById(R.id.radio_right);
		
		themeTitle = (TextView)view.findViewById(R.id.tv_theme);
		creatorNameText = (TextView)view.findViewById(R.id.tv_name);
		headerImage = (RoundedImageView)view.findViewById(R.id.iv_header);
		progressBar = (ProgressBar)view.findViewById(R.id.pb_bar);
		positiveText = (TextView)view.findViewById(R.id.tv_positive);
		negativeText = (TextView)view.findViewById(R.id.tv_negative);
		leftButton = (Button)view.findViewById(R.id.btn_left);
		rightButton = (Button)view.findViewById(R.id.btn_right);
		
		leftRadio.setOnClickListener(this);
		rightRadio.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		setupPager();
		loadComplaints();
	}

	private void loadComplaints() {
		Map<String, String> entity = new HashMap<String, String>();
		if(!TextUtils.isEmpty(UserManager.getToken())) {
			entity.put("token", UserManager.getToken());
		}
		// The token is sent only when non-empty; complaintCallback receives the theme info reply.
		ResponseChecker.getRequest(hostActivity, "https://app-server.example/beauty/api/v1/topic/query_complaint", entity, complaintCallback, false);
	}
	
	public void setupPager() {
		// The child fragment manager is used because the pages are nested inside this fragment.
		pagerAdapter = new QuestionListPagerAdapter(this, getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentTab);
		viewPager.setOnPageChangeListener(new QuestionListPageChangeListener(this));
	}
	
	final void updateRadioState() {
		// Does nothing until onViewInflated has bound both buttons.
		if(leftRadio == null || rightRadio == null)
			return;
		
		leftRadio.setChecked(currentTab == 0);
		rightRadio.setChecked(currentTab == 1);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_left:
			// The tab changes only when it differs, and the pager is moved to the same index so
			// both stay in step.
			if(currentTab != 0) {
				currentTab = 0;
				updateRadioState();
				if(viewPager != null)
					viewPager.setCurrentItem(currentTab);
			}
			
			break;
		case R.id.radio_right:
			if(currentTab != 1) {
				currentTab = 1;
				updateRadioState();
				if(viewPager != null)
					viewPager.setCurrentItem(currentTab);
			}
			break;
		case R.id.btn_left:
			// The left button votes "0" and the right votes "1"; once voteState is not -1, further
			// taps do nothing.
			if(voteState == -1)
				vote("0");
			break;
		case R.id.btn_right:
			if(voteState == -1)
				vote("1");
			break;

		default:
			break;
		}
	}

	private void vote(String state) {
		if (!TextUtils.isEmpty(UserManager.getToken())) {
			Map<String, String> entity = new HashMap<String, String>();
			// themeId must already be set, since it identifies the theme being voted on.
			entity.put("theme_id", themeId);
			entity.put("token", UserManager.getToken());
			entity.put("state", state);

			ResponseChecker.getRequest(hostActivity, "https://app-server.example/beauty/api/v1/topic/theme_vote", entity, voteCallback, false);
		} else {
			// Without a token a confirm dialog offers to log in instead of voting.
			QuestionListLoginDialogListener loginListener = new QuestionListLoginDialogListener(this);
			DialogUtils.showConfirmDialog(hostActivity, "您还没有登录", "取消", "去登录", loginListener);
		}
	}
	
	/**
	 * Field initializers run at construction, so these exist before onViewInflated starts any
	 * request.
	 */
	protected ResponseListener complaintCallback = new ThemeInfoLoadListener(this);
	protected ResponseListener voteCallback = new QuestionVoteResponseListener(this);

	final void updateProgress() {
		// With both counts above zero the bar's max is the total and its progress the negative
		// count. Example: 3 positive and 1 negative give max 4, progress 1, ratio 0.25, shown as
		// 75% and 25%.
		if(positiveCount > 0 && negativeCount > 0) {
			progressBar.setMax(positiveCount + negativeCount);
			progressBar.setProgress(negativeCount);
			
			// The percent format shows whole numbers, so ratios are rounded: 2 positive against 1
			// negative shows 67% and 33%.
			NumberFormat percentInstance = NumberFormat.getPercentInstance();
			percentInstance.setMinimumFractionDigits(0);
			float param = (float)negativeCount / (positiveCount + negativeCount);
			positiveText.setText(percentInstance.format(1 - param));
			negativeText.setText(percentInstance.format(param));
		} else if(positiveCount == 0 && negativeCount > 0) {
			// With one side at zero the bar is set to 97 or 3 out of 100, not 100 or 0, while the
			// labels read 100% and 0%.
			progressBar.setMax(100);
			progressBar.setProgress(97);
			positiveText.setText("0%");
			negativeText.setText("100%");
		} else if(negativeCount == 0 && positiveCount > 0) {
			progressBar.setMax(100);
			progressBar.setProgress(3);
			positiveText.setText("100%");
			negativeText.setText("0%");
		} else {
			// Any other case, including no votes at all, shows an even 50/50 split.
			progressBar.setMax(100);
			progressBar.setProgress(50);
			positiveText.setText("50%");
			negativeText.setText("50%");
		}
	}
}
