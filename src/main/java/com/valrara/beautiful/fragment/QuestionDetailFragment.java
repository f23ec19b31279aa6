/*
 * Shows one question topic loaded by its id, with views for the author, time, title, three image
 * slots, answer, labels, and like and view counts. onViewInflated reads the topic id, binds the
 * toolbar and body views, then requests the detail, whose response goes to
 * QuestionDetailLoadListener. The like area sends a like or unlike request whose response goes to
 * likeCallback.
 */
package com.valrara.beautiful.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.libs.fragment.BaseFragment;
import com.support.libs.utils.StatusBarUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.support.libs.widgets.MyRecyclerView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.adapter.LabelRecyclerAdapter;
import com.valrara.beautiful.common2.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionDetailFragment extends BaseFragment {

	private Toolbar toolbar;
	private MenuItem menuItem;
	
	ImageView personIcon;
	TextView nameText;
	TextView timeText;
	String topicId;
	
	TextView titleText;
	ImageView[] imageViews;
	TextView answerText;
	LinearLayout answerLayout;
	
	MyRecyclerView labelList;
	List<String> labels;
	private LabelRecyclerAdapter labelAdapter;
	LinearLayout labelLayout;
	
	ImageView likeIcon;
	TextView likeCountText, viewCountText;
	
	int likeState;
	int viewCount;
	boolean likeLoading;

	public static BaseFragment newInstance(String topicId) {
		BaseFragment fragment = new QuestionDetailFragment();
		if (fragment != null) {
			Bundle args = new Bundle();
			args.putString("topic_id", topicId);
			fragment.setArguments(args);
		}
		return fragment;
	}
	
	@Override
	protected void onViewInflated(LayoutInflater inflater, View view) {
		// Read before anything else because loadDetail and likeTopic both send it as topic_id.
		topicId = getArguments().getString("topic_id");
		
		initToolbar(view);
		initViews(view);
		
		loadDetail();
	}

	private void initViews(View view) {
		titleText = (TextView) view.findViewById(R.id.question_title);
		imageViews = new ImageView[] {
				(ImageView)view.findViewById(R.id.question_image_1),
				(ImageView)view.findViewById(R.id.question_image_2),
				(ImageView)view.findViewById(R.id.question_image_3),
		};
		answerText = (TextView) view.findViewById(R.id.question_answer);
		answerLayout = (LinearLayout) view.findViewById(R.id.answer_layout);
		
		labels = new ArrayList<String>();
		labelLayout = (LinearLayout) view.findViewById(R.id.beauty_topic_label_layout);
		labelList = (MyRecyclerView) view.findViewById(R.id.beauty_topic_label);
		labelList.setBackgroundColor(getResources().getColor(R.color.white));
		// Labels scroll in one horizontal row.
		labelList.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayout.HORIZONTAL, false));
		labelAdapter = new LabelRecyclerAdapter(hostActivity, labels, false);
		labelList.setAdapter(labelAdapter);
		labelAdapter.setOnLabelClickListener(new QuestionDetailLabelListener(this));
		labelLayout.setVisibility(View.GONE);
		
		// Only the like area is routed to onClick, which is why onClick handles a single id.
		view.findViewById(R.id.ll_like).setOnClickListener(this);
		likeIcon = (ImageView) view.findViewById(R.id.iv_like_num);
		likeCountText = (TextView)view.findViewById(R.id.tv_like_num);
		viewCountText = (TextView)view.findViewById(R.id.tv_view_num);
	}

	private void initToolbar(View view) {
		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		personIcon = (ImageView)view.findViewById(R.id.person_icon);
		nameText = (TextView)view.findViewById(R.id.question_name);
		timeText = (TextView)view.findViewById(R.id.question_time);

		toolbar.setTitle("");
		setHasOptionsMenu(true);
		
		if (isKitKatOrLater) {
			int statusBarHeight = StatusBarUtils.getStatusBarHeight(hostActivity);
			toolbar.setPadding(0, statusBarHeight, 0, 0);
		}
		
		toolbar.inflateMenu(R.menu.menu_main);
		// Both items of the shared menu_main menu are hidden, so the toolbar shows only the back
		// arrow.
		menuItem = toolbar.getMenu().getItem(1);
		MenuItem item1 = toolbar.getMenu().getItem(0);
		menuItem.setVisible(false);
		item1.setVisible(false);
		
		toolbar.setNavigationIcon(R.drawable.back_bk);
		toolbar.setOnMenuItemClickListener(new QuestionDetailMenuListener(this));
		toolbar.setNavigationOnClickListener(new QuestionDetailCloseListener(this));
	}
	
	@Override
	protected int getDefaultLayoutResId() {
		return R.layout.base_detail_layout;
	}

	private void loadDetail() {
		Map<String, String> entity = new HashMap<String, String>();
		entity.put("topic_id", topicId);
		
		String token = UserManager.getToken();
		if(!TextUtils.isEmpty(token))
			entity.put("token", token);
		
		ResponseChecker.getRequest(hostActivity, "https://app-server.example/beauty/api/v1/topic/query_topic", entity, new QuestionDetailLoadListener(this), false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_like:
			likeTopic();
			break;

		default:
			break;
		}
	}
	
	/**
	 * With a token the like toggles: likeState 0 sends state 1, any other value sends 0. Without a
	 * token only a like can be sent, and none at all once the shared-preference flag
	 * "likeQuestion" plus the topic id is true.
	 */
	private void likeTopic() {
		Map<String, String> entity = new HashMap<String, String>();
		if (!TextUtils.isEmpty(UserManager.getToken())) {
			entity.put("token", UserManager.getToken());
			entity.put("state", (likeState == 0 ? 1 : 0) + "");
		} else {
			if (SharedPrefs.getBooleanValue(hostActivity, "likeQuestion" + topicId, false))
				return;
			
			entity.put("state", "1");
		}

		entity.put("topic_id", topicId);
		ResponseChecker.getRequest(hostActivity, "https://app-server.example/beauty/api/v1/topic/like_topic", entity, likeCallback, true);
	}

	/**
	 * Declared after the methods, but as an instance field initializer it is set when the fragment
	 * is constructed, before any click can reach likeTopic.
	 */
	ResponseListener likeCallback = new QuestionLikeToggleListener(this);

}
