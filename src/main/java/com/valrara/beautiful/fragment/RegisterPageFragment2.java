/*
 * Runs the second registration step, which takes nickname, avatar, age and sex and sends them with
 * the user's token. Tapping the avatar opens a picture screen, and the path it returns is uploaded
 * through uploadListener. Age and sex come from option pickers whose listeners each receive this
 * fragment. Submitting validates into params and checks the nickname with the server using a
 * separate map; setUserInfo posts params, so it relies on validateForm having filled them.
 */
package com.valrara.beautiful.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.support.libs.fragment.BaseFragment;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.UploadListener;
import com.support.libs.widgets.OptionPickerDialog;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.PictureScreenActivity;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.listener.ResultListener;
import com.valrara.beautiful.widget.ClearableTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegisterPageFragment2 extends BaseFragment {

	private ResultListener listener ;

	private ClearableTextView nicknameView;

	TextView ageView;

	TextView sexView;

	ImageView headerView;

	Map<String, String> params;

	private String nickname;

	String age;

	String sex;

	/**
	 * Static, so the avatar URL is shared by every instance and outlives this fragment;
	 * validateForm refuses to submit while it is empty.
	 */
	static   String headImageUrl;

	boolean loading = false;
	
	private UploadListener uploadListener = new AvatarUploadListener(this);

	private ArrayList<String> ageOptions;

	private ArrayList<String> sexOptions;
	
	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	@Override
	protected void onViewInflated(LayoutInflater inflater, View rootView) {
		super.onViewInflated(inflater, rootView);
		// params is only created here, so validateForm and setUserInfo rely on the view having
		// been inflated.
		params = new HashMap<String, String>();
		nicknameView = (ClearableTextView) rootView.findViewById(R.id.et_nick_name);
		ageView = (TextView) rootView.findViewById(R.id.tv_age);
		sexView = (TextView) rootView.findViewById(R.id.tv_sex);
		headerView = (ImageView) rootView.findViewById(R.id.iv_header);
		headerView.setOnClickListener(this);
		rootView.findViewById(R.id.rl_age).setOnClickListener(this);
		rootView.findViewById(R.id.rl_sex).setOnClickListener(this);
		rootView.findViewById(R.id.login_btn).setOnClickListener(this);
		ageOptions = new ArrayList<>();
		sexOptions = new ArrayList<>();
		// The pickers offer the entries of the age and sex string arrays, copied into lists in
		// resource order.
		String[] ages = getResources().getStringArray(R.array.age);
		String[] sexs =  getResources().getStringArray(R.array.sex);
		for (String age : ages){
			ageOptions.add(age);
		}
		for (String sex : sexs){
			sexOptions.add(sex);
		}

	}
	
	@Override
	protected int getDefaultLayoutResId() {
		return R.layout.fragment_register2_layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_btn:
				if(validateForm()){
					checkNickname();
				}
				break;
			case R.id.iv_header:
				// Request code 2 is the one onActivityResult handles.
				startActivityForResult(new Intent(hostActivity, PictureScreenActivity.class),2);
				break;
			case R.id.rl_age:
				OptionPickerDialog dialog1 = new OptionPickerDialog(hostActivity,new RegisterFirstPickListener(this),false);
				// When no age has been chosen the picker starts at "00后"; otherwise it starts at
				// the last choice. The sex picker below does the same with "女".
				dialog1.setOptions(ageOptions, null, TextUtils.isEmpty(age)?"00后":age);
				dialog1.show();
				break;
			case R.id.rl_sex:
				OptionPickerDialog dialog2 = new OptionPickerDialog(hostActivity,new RegisterSecondPickListener(this),false);
				dialog2.setOptions(sexOptions, null, TextUtils.isEmpty(sex)?"女":sex);
				dialog2.show();
				break;
		}
	}

	private void checkNickname() {
		// Sends a local map holding only nickname; the params field built by validateForm is left
		// as it is.
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickname", nickname);
		ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/user/is_nickname_registered", params, new RegisterNicknameCheckListener(this), true);
	}

	final void setUserInfo() {
		ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/user/set_user_info", params, new RegisterProfileSaveListener(this), true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private boolean validateForm() {
		// Clears params, then requires the nickname and then the avatar URL, and a missing one
		// shows its toast and returns false. Age and sex are optional: age is converted with
		// CommonUtils.parseDateToMillis, and sex maps "男" to "1" and any other chosen value to
		// "2". The token is added last on success.
		params.clear();
		nickname = nicknameView.getString();
		if(TextUtils.isEmpty(nickname)){
			ToastUtils.showResource(hostActivity, R.string.entry_nickname);
			return false;
		}else{
			params.put("nickname", nickname);
			if(TextUtils.isEmpty(headImageUrl)){
				ToastUtils.showResource(hostActivity, R.string.entry_header);
				return false;
			}else{
				params.put("head_image", headImageUrl);
				if (!TextUtils.isEmpty(age)) {
					params.put("age", String.valueOf(CommonUtils.parseDateToMillis(age)));
				}
				if (!TextUtils.isEmpty(sex)) {
					params.put("sex", TextUtils.equals(sex, "男") ? "1" : "2");
				}
				params.put("token", UserManager.getToken());
				return true;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 2 with RESULT_OK uploads; the picked file's path comes from the path extra
		// and is uploaded with type "1" and the user's token.
		if(resultCode != Activity.RESULT_CANCELED){
			switch (requestCode) {
				case 2:
					if(resultCode == Activity.RESULT_OK){
						String path = data.getStringExtra("path");
						ResponseChecker.uploadImage(hostActivity, "https://api.example/beauty/api/v1/file/upload", UserManager.getToken(), "1", path, uploadListener);
					}
					break;
			}
		}
	}
	
}
