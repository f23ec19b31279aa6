/*
 * Resets a password using a phone number and a verification code. Tapping for a code first checks
 * whether the phone is registered, via RegisterCheckListener; sendCode then asks for a type-2
 * code, with codeSending blocking repeat requests. Submitting validates the three inputs into the
 * shared params map, then checkCode verifies the code. resetPassword sends that same map to
 * find_password, so submit must fill it before resetPassword runs.
 */
package com.valrara.beautiful.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.CommonUtils;
import com.support.libs.utils.ToastUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.widget.ViewableTextViewWithLine;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
	
	Button loginButton, codeButton;
	EditText phoneEdit, codeEdit;
	ViewableTextViewWithLine passwordView;
	String phone, code, password;
	/**
	 * Filled by submit and read by resetPassword; the other requests build their own local maps.
	 */
	private Map<String, String> params;
	/**
	 * Set when a send starts; while it stays true, further sendCode calls do nothing.
	 */
	boolean codeSending = false; // 验证码发送中；
	/**
	 * Countdown value driven by handler and countdownRunnable.
	 */
	int countdown = 60;
	Handler handler = new Handler();
	Runnable countdownRunnable = new CountdownTask(this);
	private TextWatcher textWatcher = new InputWatcher(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		params = new HashMap<String, String>();
		initViews();
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_forget_password_layout;
	}

	private void initViews() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();
		codeButton = (Button) findViewById(R.id.btn_getcode);
		loginButton = (Button) findViewById(R.id.login_btn);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		codeEdit = (EditText) findViewById(R.id.et_code);
		passwordView = (ViewableTextViewWithLine) findViewById(R.id.et_password);
		phoneEdit.addTextChangedListener(textWatcher);
		phoneEdit.addTextChangedListener(textWatcher);
		codeEdit.addTextChangedListener(textWatcher);
		passwordView.addTextWatcher(textWatcher);
		loginButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_getcode:
				// Only the code request checks the phone format; submit only checks that it is not
				// empty.
				phone = phoneEdit.getText().toString();
				if (CommonUtils.isPhoneNumber(phone))
					requestCode();
				else
					ToastUtils.showText(this, getString(R.string.entry_right_phone));
				break;
			case R.id.login_btn:
				submit();	
				break;
		}
	}

	/**
	 * Does not send a code itself: it checks registration first, and sending happens in sendCode.
	 */
	private void requestCode() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/user/is_registered", params,
				new RegisterCheckListener(this), true);
	}

	private void submit() {
		// validate
		params.clear();
		phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showResource(this, R.string.entry_phone);
			return;
		}
		params.put("phone", phone);
		code = codeEdit.getText().toString();
		if (TextUtils.isEmpty(code)) {
			ToastUtils.showResource(this, R.string.entry_code);
			return;
		}
		params.put("code", code);
		password = passwordView.getText().toString();
		if (TextUtils.isEmpty(password)) {
			ToastUtils.showResource(this, R.string.entry_pwd);
			return;
		}
		// Only the MD5 of the password goes into params, as new_password.
		String encodedPassword = CommonUtils.md5(password);
		params.put("new_password", encodedPassword);
		checkCode();
	}

	private void checkCode() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		// Uses type "2", the same type sendCode asks for, so the check matches the code that was
		// sent.
		params.put("type", "2");
		params.put("code", code);
		ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/verification_code/check", params,
				new VerifyCodeListener(this), true);
	}

	/**
	 * Sends whatever submit last put in params; before any submit the map is empty.
	 */
	public void resetPassword() {
		ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/user/find_password", params,
				new ChangePasswordListener(this), true);
		
	}

	final void sendCode(String phone) {
		if (!codeSending) {
			codeSending = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", phone);
			params.put("type", "2");
			ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/verification_code/send", params,
					new SendCodeListener(this), true);
		}
	}
	
	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}
}
