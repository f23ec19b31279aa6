/*
 * Shows and edits the current user's profile: head image, nickname, sex and age group, plus an
 * entry to the password screen. setupView loads the user from UserManager and fills the views. The
 * nickname is edited in PersonalModifyActivity (request code 1), sex and age in option pickers,
 * and the head image through a chooser dialog. A picked image (request code 201) is sent to the
 * system crop action (request code 2), and handleCropResult saves the cropped bitmap to a file and
 * uploads it with uploadListener. saveUserInfo posts the current field values, and onBackPressed
 * asks through a dialog first when infoChanged is true.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.activity.BaseActivity;
import com.support.libs.volley.toolbox.UploadListener;
import com.support.libs.widgets.MessageDialog;
import com.support.libs.widgets.OptionPickerDialog;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common2.TaskExecutor;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.common.image.FaceListLoader;
import com.valrara.beautiful.model.UserInfo;
import com.valrara.beautiful.widget.BottomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalActivity extends BaseActivity {
	ImageView headIcon;
	private TextView nameText;
	TextView ageText, sexText;
	
	/**
	 * Values currently shown for age, sex and head image; saveUserInfo reads these rather than the
	 * fields of userInfo.
	 */
	String ageValue, sexValue, headImageUrl;
	private ArrayList<String> ageOptions, sexOptions;
	
	UserInfo userInfo;
	
	/**
	 * A boxed Boolean that stays null until a change is recorded, so onBackPressed checks for null
	 * before unboxing, which would otherwise throw NullPointerException.
	 */
	Boolean infoChanged;
	
	/**
	 * File behind a camera capture; a 201 result that has no select_result list falls back to its
	 * path.
	 */
	File tmpFile;
	
	/**
	 * A static path under TaskExecutor.tempCacheDir, shared by all instances.
	 */
	final static String tmpImagePath = TaskExecutor.tempCacheDir + "tmp.jpg";

	@Override
	public int getLayoutResource() {
		return R.layout.activity_personal_info;
	}

	@Override
	protected void setupView() {
		super.setupView();
		userInfo = UserManager.getCurrentUser();
		// Sex 1 is shown as "男" and any other value, including 0, as "女"; saveUserInfo maps them
		// back the same way, "男" to "1" and anything else to "2".
		sexValue = userInfo.sex == 1 ? "男" : "女";
		// A birthday of 0 counts as unset and leaves the age text empty; otherwise
		// CommonUtils.formatYearSuffix turns it into the age label.
		ageValue = userInfo.birthday != 0 ? CommonUtils.formatYearSuffix(userInfo.birthday) : "";
		ageOptions = new ArrayList<String>();
		sexOptions = new ArrayList<String>();
		
		String[] ages = getResources().getStringArray(R.array.age);
		String[] sexs = getResources().getStringArray(R.array.sex);
		for(String a : ages) {
			ageOptions.add(a);
		}
		for(String s : sexs) {
			sexOptions.add(s);
		}
		
		headIcon = (ImageView) findViewById(R.id.personal_head_icon);
		nameText = (TextView) findViewById(R.id.personal_name_text);
		ageText = (TextView) findViewById(R.id.personal_age_text);
		sexText = (TextView) findViewById(R.id.personal_sex_text);
		
		headIcon.setOnClickListener(this);
		findViewById(R.id.personal_name_layout).setOnClickListener(this);
		findViewById(R.id.personal_sex_layout).setOnClickListener(this);
		findViewById(R.id.personal_age_layout).setOnClickListener(this);
		findViewById(R.id.personal_password_layout).setOnClickListener(this);
		
		ageText.setText(ageValue);
		sexText.setText(sexValue);
		nameText.setText(!TextUtils.isEmpty(userInfo.nickname) ? userInfo.nickname : "");
		headImageUrl = userInfo.headImage;
		if(!TextUtils.isEmpty(headImageUrl)) {
			// Glide shows the default header drawable while loading, and dontAnimate turns off its
			// transition animation.
			Glide.with(this).load(headImageUrl).placeholder(R.drawable.default_header).dontAnimate().into(headIcon);
		}
	}
	
	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}
	
	@Override
	protected void clickLeftButton() {
		// The toolbar back button goes through the same unsaved-changes check as the system back
		// key.
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		if(infoChanged != null && infoChanged) {
			MessageDialog.Builder builder = new MessageDialog.Builder(PersonalActivity.this);
			builder.setMessage((CharSequence) "是否需要保存你已填写的信息");
			builder.setNegativeButton("取消").setPositiveButton("保存");
			// PersonalDialogListener, created with this activity, handles the save or cancel
			// choice; this branch does not finish the activity itself.
			builder.setOnClickListener(new PersonalDialogListener(this));
			builder.create().show();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_head_icon:
			BottomDialog dialog = new BottomDialog(PersonalActivity.this);
			dialog.setItemSelectedListener(new PersonalPhotoChoiceListener(this));
			dialog.show();
			break;
		case R.id.personal_name_layout: 
			// Request code 1 marks the nickname editor; type 1 selects nickname mode there, and
			// the current name is passed so it can be prefilled.
			startActivityForResult(new Intent(PersonalActivity.this, PersonalModifyActivity.class)
					.putExtra("type", 1)
					.putExtra("name", nameText.getText().toString()),
					1);
			break;
		case R.id.personal_sex_layout: 
			OptionPickerDialog nameDialog = new OptionPickerDialog(PersonalActivity.this, new PersonalNameListener(this), false);
			// Preselects the current sex and falls back to "女" when none is set.
			nameDialog.setOptions(sexOptions, null, TextUtils.isEmpty(sexValue) ? "女" : sexValue);
			nameDialog.show();
			break;
		case R.id.personal_age_layout: 
			OptionPickerDialog ageDialog = new OptionPickerDialog(PersonalActivity.this, new PersonalSelectListener(this), false);
			ageDialog.setOptions(ageOptions, null, TextUtils.isEmpty(ageValue) ? "00后" : ageValue);
			ageDialog.show();
			break;
		case R.id.personal_password_layout: 
			// With no type extra, PersonalModifyActivity defaults to type 0, its password mode; no
			// result is requested.
			startActivity(new Intent(PersonalActivity.this, PersonalModifyActivity.class));
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is checked before the result code, so a returned name is read whatever
		// the result code is, as long as data is present.
		if(requestCode == 1) {
			if(data != null) {
				String name = data.getStringExtra("nickName");
				// Only a name that differs from the one shown marks the form as changed;
				// TextUtils.equals also treats two nulls as equal.
				if(!TextUtils.equals(name, nameText.getText().toString())) {
					nameText.setText(name);
					infoChanged = true;
				}
			}
		} else {
			// For image requests, a cancelled result ends here.
			if (resultCode == RESULT_CANCELED) 
	            return;
			// 201: picked or captured image, 2: cropped image
			if(201 == requestCode) {
	            String path;
	            // With no select_result extra and a tmpFile set, the captured file is used;
	            // otherwise the first path in select_result is cropped.
	            if((null == data || !data.hasExtra("select_result")) && null != tmpFile) {
	                path = tmpFile.getAbsolutePath() ;
	            } else {
	                if(null == data)
	                    return;
	                List<String> paths = data.getStringArrayListExtra("select_result");
	                path = paths.get(0);
	            }
	            cropImage(Uri.fromFile(new File(path)));
	        } else if(2 == requestCode && null != data) {
	            handleCropResult (data);
	        }
		}
	}
	
	/**
	 * Output Uri set only in the isMiui crop branch and read back by handleCropResult when the
	 * crop result has no extras.
	 */
	private Uri croppedUri;
    
	public void cropImage(Uri uri) {
		if(uri == null){
			Log.i("tag", "The uri is not exist.");
		} else {
            // There are two crop requests, both square 200x200. When isMiui is true, the cropper
            // writes to croppedUri on external storage; otherwise it returns the bitmap inline
            // through return-data.
            if(CommonUtils.isMiui()) {
                Intent intent = new Intent("com.android.camera.action.CROP");
                String path = FaceListLoader.getPathFromUri(this, uri);
                intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
                intent.putExtra("crop", "true");
                
                // aspectX aspectY 是宽高的比例
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                // outputX outputY 是裁剪图片宽高
                intent.putExtra("outputX", 200);
                intent.putExtra("outputY", 200);
                croppedUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
                intent.putExtra("output", croppedUri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                
                startActivityForResult(intent, 2);
            } else {
                Intent intent = new Intent("com.android.camera.action.CROP");
                // From KITKAT on, the Uri is resolved to a file path with
                // FaceListLoader.getPathFromUri and wrapped again as a file Uri; older versions
                // pass the Uri unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String path = FaceListLoader.getPathFromUri(this, uri);
                    intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
                }else {
                    intent.setDataAndType(uri, "image/*");
                }
                intent.putExtra("crop", "true");
                
                // aspectX aspectY 是宽高的比例
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                // outputX outputY 是裁剪图片宽高
                intent.putExtra("outputX", 200);
                intent.putExtra("outputY", 200);
                // The cropped bitmap comes back in the result's "data" extra, where
                // handleCropResult looks first.
                intent.putExtra("return-data", true);
            
                startActivityForResult(intent, 2);
            }
		}
	}

    /**
     * Handles request code 2. An inline bitmap in the extras is used first; only when there are no
     * extras and isMiui is true is the image decoded from croppedUri. Both paths overwrite
     * face.jpg in TaskExecutor.picDir and upload it with the user token and type "1", and results
     * go to uploadListener.
     */
    private void handleCropResult(Intent data) {
        Bundle extras = data.getExtras();
        if(null != extras) {
            // get the cropped bitmap
            Bitmap bitmap = (Bitmap) extras.getParcelable("data");
            if(null != bitmap) {
                String path = TaskExecutor.picDir + "face.jpg";
                CommonUtils.saveBitmap(path, bitmap);
                ResponseChecker.uploadImage(PersonalActivity.this, "https://app-server.example/beauty/api/v1/file/upload", UserManager.getToken(), "1", path, uploadListener);
            }
        } else if(CommonUtils.isMiui()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(croppedUri));
                String path = TaskExecutor.picDir + "face.jpg";
                CommonUtils.saveBitmap(path, bitmap);
                ResponseChecker.uploadImage(PersonalActivity.this, "https://app-server.example/beauty/api/v1/file/upload", UserManager.getToken(), "1", path, uploadListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Upload responses go to PersonalUploadListener, created with this activity.
	 */
	private UploadListener uploadListener = new PersonalUploadListener(this);
	
	/**
	 * Builds the full profile update from the current fields. The nickname defaults to an empty
	 * string and is replaced by non-empty name text. head_image starts from userInfo.headImage and
	 * is replaced by a non-empty headImageUrl. The birthday is sent only when ageValue is set,
	 * converted by CommonUtils.parseDateToMillis.
	 */
	final void saveUserInfo() {
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("token", UserManager.getToken());
		params.put("sex", TextUtils.equals(sexValue, "男") ? "1" : "2");
		params.put("nickname", "");
		if(nameText != null) {
			String name = nameText.getText().toString();
			if(!TextUtils.isEmpty(name)) {
				params.put("nickname", name);
			}
		}
		params.put("head_image", userInfo.headImage);
		if(!TextUtils.isEmpty(headImageUrl)) {
			params.put("head_image", headImageUrl);
		}
		if(!TextUtils.isEmpty(ageValue)) {
			params.put("birthday", String.valueOf(CommonUtils.parseDateToMillis(ageValue)));
		}
		
		// The response is handled by PersonalUpdateResponseListener, created with this activity.
		ResponseChecker.getRequest(PersonalActivity.this, "https://app-server.example/beauty/api/v1/user/set_user_info", params, new PersonalUpdateResponseListener(this), true);
	}
	
}
