package com.valrara.beautiful.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.fragment.BaseDataListFragment;
import com.support.libs.utils.CommonUtils;
import com.support.libs.utils.StatusBarUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.activity.FeedbackActivity;
import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.activity.MainActivity;
import com.valrara.beautiful.activity.MyUploadVideoActivity;
import com.valrara.beautiful.activity.PersonalActivity;
import com.valrara.beautiful.activity.PersonalLikeActivity;
import com.valrara.beautiful.activity.SettingActivity;
import com.valrara.beautiful.activity.SystemMessageActivity;
import com.valrara.beautiful.activity.WebViewActivity;
import com.valrara.beautiful.adapter.PersonalMenuAdapter;
import com.valrara.beautiful.model.PersonalMenuItem;
import com.valrara.beautiful.model.UserInfo;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.account.UserManager;

/**
 * 个人中心
 */
public class PersonalFragment extends BaseDataListFragment<PersonalMenuItem> {

	private static final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	private static int[] menuIconResIds = new int[6];
	static {
		menuIconResIds[0] = R.drawable.icon_person_like;
		menuIconResIds[1] = R.drawable.icon_person_video;
		menuIconResIds[2] = R.drawable.icon_person_us;
		menuIconResIds[3] = R.drawable.icon_person_setting;
		menuIconResIds[4] = R.drawable.icon_person_feedback;
		menuIconResIds[5] = R.drawable.icon_person_system;
	}

	private PersonalMenuAdapter menuAdapter;
	private TextView editTextView;
	private LinearLayout settingLayout;
	private ImageView avatarView;

	private TextView nickNameView;

	private UserInfo userInfo;
	private boolean init = true;


	public static PersonalFragment newInstance() {
		PersonalFragment fragment = new PersonalFragment();
		Bundle args = new Bundle(1);
		args.putInt("layoutResId", R.layout.fragment_setting_layout);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected void initContentView(LayoutInflater inflater, View contentView) {
		settingLayout = (LinearLayout) contentView.findViewById(R.id.setting_layout);
		if (isKitKatOrLater) {
			int paddingTop = StatusBarUtils.getStatusBarHeight(hostActivity);
			settingLayout.setPadding(0, paddingTop + CommonUtils.dpToPx(22, getResources()), 0, CommonUtils.dpToPx(20, getResources()));
		}
		recyclerView.setBackgroundColor(getResources().getColor(R.color.color_list_background));
		editTextView = (TextView) contentView.findViewById(R.id.personal_edit_text);

		avatarView = (ImageView) contentView.findViewById(R.id.person_icon);
		nickNameView = (TextView) contentView.findViewById(R.id.personal_nick_name);

		editTextView.setOnClickListener(this);

		setRefreshEnabled(false);
		
		userInfo = UserManager.getCurrentUser();
		updateUserViews();
		init = false;
	}

	private void updateUserViews() {
		if (!TextUtils.isEmpty(UserManager.getToken())) {
			userInfo = UserManager.getCurrentUser();
			final String avatar_url = userInfo.headImage;
			if (!TextUtils.isEmpty(avatar_url)) {
				Glide.with(hostActivity).load(avatar_url).placeholder(R.drawable.default_header).dontAnimate().into(avatarView);
			}
			
			if (!TextUtils.isEmpty(userInfo.nickname)) {
				nickNameView.setText(userInfo.nickname);
			}
			editTextView.setText("编辑个人资料");
		} else {
			nickNameView.setText(getString(R.string.personal_un_login));
			editTextView.setText(getString(R.string.personal_go_login));
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser && recyclerView != null && !init) {
			// 当前页处于可见状态
			initData();
			updateUserViews();
			recyclerView.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		menuAdapter = new PersonalMenuAdapter(hostActivity, items);
		return menuAdapter;
	}

	@Override
	protected void onNoCacheData() {
		// do nothing
	}

	@Override
	protected void onDataItemClicked(int position, PersonalMenuItem item) {
		switch (position) {
			case 0:
				if (UserManager.getCurrentUser().isLogin()) {
					startActivity(new Intent(hostActivity, PersonalLikeActivity.class));
				} else {
					Intent intent = new Intent();
					intent.putExtra("name", "用户协议");
					intent.setClass(hostActivity, WebViewActivity.class);
					intent.putExtra("content_id", 1);
					startActivity(intent);
				}
				break;
			case 1:
				if (UserManager.getCurrentUser().isLogin()) {
					startActivity(new Intent(hostActivity, MyUploadVideoActivity.class));
				} else {
					startActivity(new Intent(hostActivity, SettingActivity.class));
				}
				break;
			case 3:
				Intent intent = new Intent();
				intent.putExtra("name", "用户协议");
				intent.setClass(hostActivity, WebViewActivity.class);
				intent.putExtra("content_id", 1);
				startActivity(intent);
				break;
			case 4:
				startActivity(new Intent(hostActivity, SettingActivity.class));
				break;
			case 5:
				startActivity(new Intent(hostActivity, FeedbackActivity.class));
				break;
			case 6:
				startActivityForResult(new Intent(hostActivity, SystemMessageActivity.class), 1);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.personal_edit_text:
				if(!TextUtils.isEmpty(userInfo.token)) {
					startActivityForResult(new Intent(hostActivity, PersonalActivity.class), 1);
				} else {
					startActivity(new Intent(hostActivity, LoginActivity.class));
					MainActivity.activeInstance.finish();
				}
				break;
		}
	}

	@Override
	protected void initData() {
		items.clear();

		// 登录
		if (UserManager.getCurrentUser().isLogin()) {
			String[] menuNames = getResources().getStringArray(R.array.setting_array);
			for (int i = 0, iSize = menuNames.length; i < iSize; i++) {
				PersonalMenuItem item = new PersonalMenuItem(hostActivity, menuIconResIds[i], menuNames[i]);
				if (i == 0) {
					item.setHasNew(hasUnreadMessage());
					item.setFirst(true);
				}
				if (i == 0 || i == 2 || i == 3 || i == 4) {
					item.setShowDivider(true);
				}
				if (i == iSize - 1) {
					item.setLast(true);
				}
				items.add(item);
			}
			PersonalMenuItem item = new PersonalMenuItem(hostActivity);
			item.isEmptyItem = true;
			items.add(2, item);
		} else {
			// 未登录
			String[] emptyMenuNames = getResources().getStringArray(R.array.setting_empty_array);
			for(int i = 0, iSize = emptyMenuNames.length; i < iSize; i++) {
				PersonalMenuItem item = new PersonalMenuItem(hostActivity, menuIconResIds[i + 2], emptyMenuNames[i]);
				if(i == 0) {
					item.setFirst(true);
					item.setShowDivider(true);
				}
				if(i == iSize - 1) {
					item.setLast(true);
				}
				items.add(item);
			}
		}
	}

	@Override
	protected void onRequestStart() {
		// do nothing
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			userInfo = UserManager.getCurrentUser();
			if (!TextUtils.isEmpty(userInfo.headImage)) {
				if (avatarView != null) {
					Glide.with(hostActivity).load(userInfo.headImage).placeholder(R.drawable.default_header).dontAnimate().into(avatarView);
				}
			}

			if (!TextUtils.isEmpty(userInfo.nickname)) {
				nickNameView.setText(userInfo.nickname);
			}
		}
		// 刷新消息
		else if (resultCode == 3) {
			PersonalMenuItem item = items.get(0);
			items.remove(item);
			item.setHasNew(hasUnreadMessage());
			items.add(0, item);
			recyclerView.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * 查询当前用户是否有未读消息
	 */
	public boolean hasUnreadMessage() {
		Cursor cursor = null;
		try {
			cursor = hostActivity.getContentResolver().query(BeautifulContract.MessageNotifyTable.CONTENT_URI, null,
					"is_new=? AND userId=? ",
					new String[] {"1", UserManager.getUserId() }, null);
			boolean hasUnread = cursor.getCount() > 0;
			return hasUnread;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	public void refreshMessageItem() {
		PersonalMenuItem item = items.get(0);
		items.remove(item);
		item.setHasNew(hasUnreadMessage());
		items.add(0, item);
		recyclerView.getAdapter().notifyDataSetChanged();
	}

}
