/*
 * A cancelable dialog pinned to the bottom of the screen at full width, with picture, camera and
 * left buttons. All clicks go to one BottomDialogClickListener, which reports the choice to the
 * caller's ItemSelectedListener and then dismisses the dialog. The camera button is hidden on one
 * device model.
 */
package com.valrara.beautiful.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valrara.beautiful.R;

public class BottomDialog extends Dialog {
	ItemSelectedListener listener;
	public BottomDialog(Context context) {
		// Uses the bottom-sheet theme by default.
		this(context, R.style.Theme_Dialog_From_Bottom);
	}
	
	public BottomDialog(Context context, int theme) {
		super(context, theme);
		// Kept because initWindow needs the display metrics. The field itself is declared further
		// down.
		this.context = context;
		setupDialog();
	}

	private void setupDialog(){
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_user_info_head);
		// The buttons are wired after setContentView because findViewById needs the inflated
		// layout. The window size is set after that.
		initButtons();
		initWindow();
	}
	
	private void initButtons(){
		findViewById(R.id.btn_left).setOnClickListener(clickListener);
		findViewById(R.id.picture_btn).setOnClickListener(clickListener);
		Button cameraButton = (Button)findViewById(R.id.camera_btn);
		cameraButton.setOnClickListener(clickListener);
		String model=Build.MODEL;
		// the camera option is hidden on this device model
		if (!TextUtils.isEmpty(model) && TextUtils.equals("SM-N9008", model)) {
			cameraButton.setVisibility(View.GONE);
		} else {
			cameraButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void initWindow(){
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width is the full screen width in pixels. Height is left as the theme gives it.
		lp.width = dm.widthPixels;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
	}
	
	/**
	 * One listener serves every button and dispatches on the view id. It is created during field
	 * initialization, before onCreate attaches it.
	 */
	View.OnClickListener clickListener = new BottomDialogClickListener(this);

	private Context context;
	
	/**
	 * Read when a button is clicked, so it can be set before or after show. With no listener,
	 * choices only dismiss the dialog.
	 */
	public void setItemSelectedListener(ItemSelectedListener listener){
		this.listener = listener;
	}
	
	public interface ItemSelectedListener{
		/**
		 * position is a string code: "1" for the picture button and "0" for the camera button.
		 */
		public void onItemSelected(View v, String position);
	}
}
