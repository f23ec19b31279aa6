/*
 * Collects a prize recipient's name, phone, city and address and posts them to one of two receive
 * endpoints. setupView reads the prize id, title and prize-kind flag from the launching intent.
 * Tapping the submit button runs validateInput, and only when it passes does requestReceivePrize
 * send the fields with the user token. Back and the left toolbar button both call isAllEmpty and
 * ask for confirmation before leaving once anything has been typed.
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.DialogUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;

import java.util.HashMap;
import java.util.Map;

public class AddressActivity extends BaseActivity {

	/**
	 * Prize identifier from the "id" extra, sent as prize_id; it is null when the extra is absent.
	 */
	private String prizeId;
	private String receiverName;
	private String phone;
	private String detailAddress;
	private String city;
	private Button submitButton;

	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;
	private EditText cityEdit;

	private boolean isVideo = false;//判断是活动奖品还是视频奖品

	@Override
	protected void setupView() {

		prizeId = getIntent().getStringExtra("id");
		submitButton = (Button) findViewById(R.id.btn_next);
		submitButton.setActivated(true);
		nameEdit = (EditText) findViewById(R.id.et_name);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		addressEdit = (EditText) findViewById(R.id.et_address);
		cityEdit = (EditText) findViewById(R.id.et_city);
		submitButton.setOnClickListener(this);
		String prize_name = getIntent().getStringExtra("name");
		// Defaults to false, which selects the sign-in prize endpoint in requestReceivePrize.
		isVideo = getIntent().getBooleanExtra("is_video",false);
		setTitleText(prize_name);
	}

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	protected CharSequence getRightButtonText() {
		String right = getIntent().getStringExtra("rightButton");
		// A missing or empty "rightButton" extra gives an empty label rather than null.
		return TextUtils.isEmpty(right) ? "" : right;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_address_layout;
	}

	@Override
	public void onBackPressed() {

		if (isAllEmpty()) {
			super.onBackPressed();
		} else {
			DialogUtils
					.showConfirmDialog(this, "是否放弃本次的信息编辑？", "放弃", "否", new AddressBackListener(this));
		}
	}

	@Override
	protected void clickLeftButton() {
		if (isAllEmpty()) {
			finish();
		} else {
			DialogUtils.showConfirmDialog(this,
					"是否放弃本次的信息编辑？", "放弃", "否", new AddressDialogListener(this));

		}
	}

	/**
	 * True only when name, phone and address are all blank after trimming; city is refreshed but
	 * takes no part. For example, name "", phone "138" and address "" give false because the phone
	 * is filled.
	 */
	private boolean isAllEmpty() {

		receiverName = nameEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		detailAddress = addressEdit.getText().toString().trim();
		city = cityEdit.getText().toString().trim();

		boolean empty = TextUtils.isEmpty(receiverName) ? true : false;
		empty = TextUtils.isEmpty(phone) ? empty : false;

		return TextUtils.isEmpty(detailAddress) ? empty : false;
	}

	/**
	 * One response handler built per activity and passed to each submit request.
	 */
	ResponseListener callback = new AddressSubmitListener(this);

	private boolean validateInput() {

		boolean result;

		// The fields are re-read on every call, so requestReceivePrize sends exactly the values
		// validated here. The literal text "null" counts as missing, like an empty field.
		receiverName = nameEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		detailAddress = addressEdit.getText().toString().trim();
		city = cityEdit.getText().toString().trim();

		// 判断非空格
		if (TextUtils.isEmpty(receiverName)
				|| TextUtils.equals(receiverName, "null")) {
			result = false;
			ToastUtils.showText(this, "请填写姓名");
		} else if (TextUtils.isEmpty(phone)
				|| TextUtils.equals(phone, "null")) {
			result = false;
			ToastUtils.showText(this, "请填写手机号码");
		} else if (TextUtils.isEmpty(detailAddress)
				|| TextUtils.equals(detailAddress, "null")) {
			result = false;
			ToastUtils.showText(this, "请填写地址");
		} else {
			// Length checks run only after the three required fields are present. City has no
			// blank check of its own, so an empty city reaches this point and fails with the city
			// message because 0 is below 2.
			if (receiverName.length() < 2) {
				result = false;
				ToastUtils.showText(this, "姓名最少两个字");
			} else if (phone.length() != 11) {
				result = false;
				ToastUtils.showText(this, "手机号码不正确");
			} else if (city.length() < 2) {
				result = false;
				ToastUtils.showText(this, "所在城市最少为两个字");
			} else if (detailAddress.length() < 2) {
				result = false;
				ToastUtils.showText(this, "地址最少为两个字");
			} else
				result = true;
		}

		return result;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_next:
				// Nothing is sent on failure; validateInput has already toasted the first failing
				// field.
				if (validateInput()) {
					requestReceivePrize();
				}
				break;
		}
	}

	private void requestReceivePrize() {

		Map<String, String> param = new HashMap<>();
		param.put("token", UserManager.getToken());
		param.put("prize_id", prizeId);
		param.put("city", city);
		param.put("name", receiverName);
		param.put("address", detailAddress);
		param.put("phone", phone);

		// isVideo picks the video receive endpoint; otherwise the sign-in prize endpoint is used.
		ResponseChecker.getRequest(this, isVideo ? "https://api.server.example/api/v1/video/receive_item" : "https://api.server.example/api/v1/signin/receive_prize", param, callback, false);
	}
}
