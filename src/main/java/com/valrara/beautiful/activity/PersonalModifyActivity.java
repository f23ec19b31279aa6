/*
 * Edits either the password (type 0, the default) or the nickname (any other type) in one
 * two-field screen. setupView reads the type and current name from the intent, configures the
 * fields with inputFilter plus a length cap, and attaches text watchers built with this activity.
 * updateSubmitState enables submit only when both given strings are 6 to 16 characters long. In
 * password mode, the submit click sends MD5 hashes of the old and new password to the server; in
 * nickname mode it returns the text to the caller and finishes.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.support.libs.activity.BaseActivity;
import com.support.libs.widgets.ClearEditText;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class PersonalModifyActivity extends BaseActivity {
	/**
	 * firstEdit holds the old password or the nickname; secondEdit holds the new password and is
	 * hidden in nickname mode.
	 */
	ClearEditText firstEdit, secondEdit;
	private TextView hintText;
	
	private Drawable clearIcon;
	
	/**
	 * 0 for 密码， 1 for 昵称
	 */
	int modifyType;
	
	private String currentName;
	
	Button submitButton;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_modify_layout;
	}

	@Override
	protected void setupView() {
		Intent intent = getIntent();
		// A missing type extra yields 0, which is password mode.
		modifyType = intent.getIntExtra("type", 0);
		currentName = intent.getStringExtra("name");
		setTitleText(modifyType == 0 ? "密码修改" : "修改昵称");
		firstEdit = findViewById(R.id.modify_edit_1);
		secondEdit = findViewById(R.id.modify_edit_2);
		hintText = findViewById(R.id.modify_edit_text);
		submitButton = findViewById(R.id.modify_edit_button);
		submitButton.setText(modifyType == 0 ? "重置" : "保存");
		submitButton.setOnClickListener(this);
		
		if(modifyType != 0) {
			// INVISIBLE hides the second field but keeps its layout space.
			secondEdit.setVisibility(View.INVISIBLE);
			clearIcon = getResources().getDrawable(R.drawable.icon_modify_name);
			// setCompoundDrawables uses the drawable's own bounds, so they are set from its
			// minimum size first; with empty bounds nothing would be drawn.
			clearIcon.setBounds(0, 0, clearIcon.getMinimumWidth(), clearIcon.getMinimumHeight());
			firstEdit.setCompoundDrawables(clearIcon, null, null, null);
			firstEdit.setHint(R.string.personal_nick_name);
			if(!TextUtils.isEmpty(currentName)) {
				firstEdit.setText(currentName);
				// Moves the cursor to the end of the prefilled name and enables submit at once,
				// since a name is already present.
				firstEdit.setSelection(currentName.length());
				submitButton.setEnabled(true);
			}
			// Nicknames are capped at 13 characters and passwords at 16, with inputFilter applied
			// before the length cap on each edit.
			firstEdit.setFilters(new InputFilter[] { inputFilter, new LengthFilter(13) });
		} else {
			firstEdit.setFilters(new InputFilter[] { inputFilter, new LengthFilter(16) });
			secondEdit.setFilters(new InputFilter[] { inputFilter, new LengthFilter(16) });
		}
		firstEdit.addTextChangedListener(new PersonalModifyTextWatcher(this));
		secondEdit.addTextChangedListener(new SecondEditWatcher(this));
	}
	
	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_edit_button:
			if(submitButton.isEnabled()) {
				String firstInput = firstEdit.getText().toString();
				if(modifyType == 0) {
					Map<String, String> params = new HashMap<String, String>();
					String newPassword = secondEdit.getText().toString();
					params.put("token", UserManager.getToken());
					// Both passwords are sent as CommonUtils.md5 hashes, and the response goes to
					// PasswordChangeResponseListener.
					params.put("old_password", CommonUtils.md5(firstInput));
					params.put("new_password", CommonUtils.md5(newPassword));
					ResponseChecker.getRequest(PersonalModifyActivity.this, "https://app-server.example/beauty/api/v1/user/modify_password", params, new PasswordChangeResponseListener(this), true);
				} else {
					Intent intent = new Intent();
					intent.putExtra("nickName", firstInput);
					// Result code 1 with the nickName extra is what PersonalActivity reads under
					// request code 1.
					setResult(1, intent);
					finish();
				}
			}
			break;
		}
	}
	
	/**
	 * Both lengths must lie within 6 to 16 inclusive; for example, lengths 5 and 8 disable the
	 * button, while 6 and 16 enable it.
	 */
	final void updateSubmitState(String pwd1, String pwd2) {
		if(pwd1.length() < 6 || pwd1.length() > 16 || pwd2.length() < 6 || pwd2.length() > 16) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}
	}
	
	/**
	 * A field initializer, so it exists before setupView puts it into both fields' filter arrays.
	 */
	private InputFilter inputFilter = new PersonalModifyInputFilter(this);
}
