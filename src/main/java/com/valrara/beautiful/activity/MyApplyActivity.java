/*
 * Collects a product application form, validates it and sends it as one request. setupView reads
 * the product id from the launching intent, binds the views and fills the age and skin option
 * lists from string arrays. onClick either opens an option picker for the age or skin row or calls
 * submitApply. submitApply maps the displayed age and skin text back to positions in those lists,
 * rejects incomplete input with a toast, and sends the request through ResponseChecker with
 * requestListener. The submitting flag blocks repeat submits while it is set.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.support.libs.widgets.MessageDialog;
import com.support.libs.widgets.OptionPickerDialog;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplyActivity extends BaseActivity {
	
	private EditText nameEdit, phoneEdit, addressEdit, professionEdit, contentEdit, reasonEdit;
	
	TextView ageView, skinView;
	
	private LinearLayout ageLayout, skinLayout;
	
	private Button submitButton;
	
	/**
	 * Product id from the "id" intent extra, sent as product_id; it is null if the extra is
	 * absent.
	 */
	private String productId;
	
	/**
	 * Filled once in setupView from the apply_age and apply_skin arrays, and their order defines
	 * the indexes sent to the server.
	 */
	private List<String> skinOptions, ageOptions;
	
	/**
	 * Current picker selections; while one is empty, its picker preselects a fixed default option
	 * instead.
	 */
	String selectedAge, selectedSkin;
	
	/**
	 * Set to true just before the request is sent, and while it is true submit clicks are ignored;
	 * the validation failure path resets it to false.
	 */
	boolean submitting;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_apply_layout;
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		Intent intent = getIntent();
		productId = intent.getStringExtra("id");
		
		nameEdit = (EditText) findViewById(R.id.edit_apply_name);
		phoneEdit = (EditText) findViewById(R.id.edit_apply_phone);
		ageView = (TextView) findViewById(R.id.edit_apply_age);
		skinView = (TextView) findViewById(R.id.edit_apply_skin);
		addressEdit = (EditText) findViewById(R.id.edit_apply_address);
		professionEdit = (EditText) findViewById(R.id.edit_apply_profession);
		contentEdit = (EditText) findViewById(R.id.edit_apply_problem);
		reasonEdit = (EditText) findViewById(R.id.edit_apply_apply);

		ageLayout = (LinearLayout) findViewById(R.id.img_apply_age);
		skinLayout = (LinearLayout) findViewById(R.id.img_apply_skin);
		
		submitButton = (Button) findViewById(R.id.apply_submit_button);
		
		// The activity itself is the click listener, so the switch in onClick must cover every
		// view id registered here.
		ageLayout.setOnClickListener(this);
		skinLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		ageOptions = new ArrayList<String>();
		skinOptions = new ArrayList<String>();
		
		// The arrays are copied into lists because submitApply needs indexOf on them.
		String[] ages = getResources().getStringArray(R.array.apply_age);
		String[] skins = getResources().getStringArray(R.array.apply_skin);
		for(String a : ages) {
			ageOptions.add(a);
		}
		for(String s : skins) {
			skinOptions.add(s);
		}
	}
	
	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.img_apply_age: 
			OptionPickerDialog dialog1 = new OptionPickerDialog(MyApplyActivity.this, new MyApplyNameListener(this), false);
			// Preselects the previous age choice if there is one, otherwise the fixed age option.
			dialog1.setOptions(ageOptions, null, TextUtils.isEmpty(selectedAge) ? "31-40岁" : selectedAge);
			dialog1.show();
			break;
		case R.id.img_apply_skin: 
			OptionPickerDialog dialog2 = new OptionPickerDialog(MyApplyActivity.this, new MyApplyFieldListener(this), false);
			dialog2.setOptions(skinOptions, null, TextUtils.isEmpty(selectedSkin) ? "中性" : selectedSkin);
			dialog2.show();
			break;
		case R.id.apply_submit_button: 
			// Taps are ignored while a request is in flight.
			if(!submitting) {
				submitApply();
			}
			break;
		}
	}
	
	private void submitApply() {
		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		// Age and skin come from the displayed text, not from selectedAge or selectedSkin, and are
		// not trimmed, so indexOf finds them only on an exact match with an option string.
		String age = ageView.getText().toString();
		String skin = skinView.getText().toString();
		String profession = professionEdit.getText().toString();
		String address = addressEdit.getText().toString().trim();
		String content = contentEdit.getText().toString().trim();
		String reason = reasonEdit.getText().toString().trim();
		
		int ageIndex = ageOptions.indexOf(age);
		int skinIndex = skinOptions.indexOf(skin);
		
		// The phone must be exactly 11 characters after trimming, and an index of -1 means the
		// displayed age or skin text matches no option; any failure stops before the flag is set
		// or a request is built.
		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || phone.length() != 11 || ageIndex < 0 || skinIndex < 0
				|| TextUtils.isEmpty(profession) || TextUtils.isEmpty(address) || TextUtils.isEmpty(content) || TextUtils.isEmpty(reason)) {
			submitting = false;
			ToastUtils.showText(this, "信息填写不完整");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		// The token is optional and is added only when UserManager returns a non-empty one.
		if(!TextUtils.isEmpty(UserManager.getToken())) {
			params.put("token", UserManager.getToken());
		}
		params.put("product_id", productId);
		params.put("name", name);
		params.put("phone", phone);
		// age and skin are sent as 1-based option indexes
		params.put("age", String.valueOf(ageIndex + 1));
		// For example, the first skin option has index 0 and is sent as "1"; the third age option
		// is sent as "3".
		params.put("skin", String.valueOf(skinIndex + 1));
		params.put("occupation", profession);
		params.put("reason", reason);
		params.put("problem", content);
		params.put("address", address);
		// The flag is set only after validation passes, so a rejected form never locks the submit
		// button.
		submitting = true;
		// The server response is handled by requestListener, created with this activity.
		ResponseChecker.getRequest(this, "https://app-server.example/beauty/api/v1/product/create_apply", params, requestListener, false);
	}
	
	/**
	 * Created once as a field initializer, so every submit from this activity reuses the same
	 * listener instance.
	 */
	ResponseListener requestListener = new MyApplyResponseListener(this);
	
	/**
	 * Shows a one-button confirmation message; the button click and the dismissal are each passed
	 * to a listener class that receives this activity.
	 */
	final void showSuccessDialog() {
		MessageDialog.Builder builder = new MessageDialog.Builder(MyApplyActivity.this);
		builder.setMessage((CharSequence) "申请成功\n请等待结果公布");
		builder.setPositiveButton("好的");
		builder.setOnClickListener(new MyApplyOkListener(this));
		MessageDialog dialog = builder.create();
		dialog.setOnDismissListener(new MyApplyDismissListener(this));
		dialog.show();
	}
}
