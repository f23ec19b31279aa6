/*
 * Runs the first registration step, which takes a phone number, an SMS verification code and a
 * password. The get-code button first asks the server whether the phone is registered. The submit
 * button validates the three fields into params and checks the code with the server; register then
 * posts that same params map. Network results go to helper listener objects that are each given
 * this fragment. The text watcher shared by all three inputs and the countdown Runnable posted
 * through handler are also built with this fragment.
 */
package com.valrara.beautiful.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.support.libs.fragment.BaseFragment;
import com.support.libs.utils.CommonUtils;
import com.support.libs.utils.ToastUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.DeviceInfo;
import com.valrara.beautiful.listener.ResultListener;
import com.valrara.beautiful.widget.ViewableTextViewWithLine;

import java.util.HashMap;
import java.util.Map;

public class RegisterPageFragment1 extends BaseFragment {
	String phone;
	ResultListener listener ;
	boolean codeSending = false;
	private TextWatcher textWatcher = new RegisterFormWatcher(this);
	String code;
	String password;
	/**
	 * Form values for the register call, filled by validateAndSubmit and sent unchanged by
	 * register, so register needs a completed validateAndSubmit first.
	 */
	Map<String, String> params;
	EditText phoneEdit;
	EditText codeEdit;
	ViewableTextViewWithLine passwordEdit;
	Button getCodeButton;
	int countdown = 60;
	Handler handler = new Handler();
	Runnable countdownTask = new RegisterCountdownRunnable(this);
	Button loginButton;
	
	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onViewInflated(LayoutInflater inflater, View rootView) {
		super.onViewInflated(inflater, rootView);
		// params is only created here, so validateAndSubmit and register depend on the view having
		// been inflated.
		params = new HashMap<String, String>();
		phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
		codeEdit = (EditText) rootView.findViewById(R.id.et_code);
		getCodeButton = (Button) rootView.findViewById(R.id.btn_getcode);
		passwordEdit = (ViewableTextViewWithLine) rootView.findViewById(R.id.et_password);
		rootView.findViewById(R.id.tv_go_login).setOnClickListener(this);
		loginButton = (Button) rootView.findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		phoneEdit.addTextChangedListener(textWatcher);
		codeEdit.addTextChangedListener(textWatcher);
		passwordEdit.addTextWatcher(textWatcher);
		
	}
	
	@Override
	protected int getDefaultLayoutResId() {
		return R.layout.fragment_register1_layout;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_getcode:
				phone = phoneEdit.getText().toString();
				// An invalid phone only shows a toast; a valid one goes to the registration check
				// rather than straight to sending a code.
				if(CommonUtils.isPhoneNumber(phone)){
					checkPhoneRegistered(phone);
				}else{
					ToastUtils.showText(hostActivity,getString(R.string.entry_right_phone));
				}
				break;
			case R.id.login_btn:
				validateAndSubmit();
				break;
			case R.id.tv_go_login:
				// Closes the host activity, then falls into default, which only breaks.
				getActivity().finish();
			default:
				break;
		}
	}

	/**
	 * Builds its own map so the params field is left untouched.
	 */
	private void checkPhoneRegistered(final String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/user/is_registered", params, new RegisterCodeCheckListener(this,phone), true);
	}

	final void sendVerificationCode(String phone) {
		// codeSending is set before the request goes out, so further calls send nothing until
		// something sets it back to false.
		if(!codeSending ){
			codeSending = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", phone);
			params.put("type","1");
			ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/verification_code/send", params, new RegisterSendCodeListener(this), true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void validateAndSubmit() {
		// Clears params first so values from an earlier attempt cannot carry over. Then checks
		// phone, code and password in that order and stops at the first empty one with its own
		// toast. Example: phone filled and code empty shows entry_code and sends nothing.
		params.clear();
		phone = phoneEdit.getText().toString();
		if(TextUtils.isEmpty(phone)){
			ToastUtils.showResource(hostActivity, R.string.entry_phone);
		}else{
			params.put("phone", phone);
			code = codeEdit.getText().toString();
			if(TextUtils.isEmpty(code)){
				ToastUtils.showResource(hostActivity, R.string.entry_code);
			}else{
				params.put("code", code);
				password = passwordEdit.getText().toString();
				if(TextUtils.isEmpty(password)){
					ToastUtils.showResource(hostActivity, R.string.entry_pwd);
				}else{
					// Only the MD5 of the password goes into params, together with the device id
					// and platform "2".
					String finalPwd = CommonUtils.md5(password);
					params.put("password", finalPwd);
					params.put("device", DeviceInfo.getDeviceId(hostActivity));
					params.put("platform", "2");
					checkVerificationCode();
				}
			}
			
		}
	}

	private void checkVerificationCode() {
		// A separate local map again, so the params field stays intact for register.
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("type", "1");
		params.put("code", code);
		ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/verification_code/check", params, new RegisterVerifyListener(this), true);
	}

	public void register() {
		// Posts the params prepared by validateAndSubmit.
		ResponseChecker.getRequest(hostActivity, "https://api.example/beauty/api/v1/user/register.json", params, new RegisterSuccessListener(this), true);
	}
	
}
