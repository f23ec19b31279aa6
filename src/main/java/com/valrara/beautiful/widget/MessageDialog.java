/*
 * Shows a message in a cancelable dialog with a close icon, centered, sized from the screen and
 * animated from the top. Subclasses can supply another layout through getLayoutId. That layout
 * must still contain the notice_content text view and the dialog_notice_close image view that
 * initViews looks up.
 */
package com.valrara.beautiful.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.beautiful.R;

public class MessageDialog extends Dialog implements View.OnClickListener{
	private TextView contentView;
	private ImageView closeButton;
	private String message;
	/**
	 * Used for the display metrics in initWindow. It is protected so subclasses can reach it.
	 */
	protected Context context;

	public MessageDialog(Context context, String message) {
		super(context, R.style.Dialog);
		this.context = context;
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		// The message is only stored here. It is put into the text view in onCreate, when the
		// dialog is first created.
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initWindow();
		initViews();
	}

	protected int getLayoutId() {
		return R.layout.dialog_message_layout;
	}

	private void initWindow() {
		Window window = getWindow();
		window.setWindowAnimations(R.style.dialog_animation_top);
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		lp.width = dm.widthPixels;
		// Height is three quarters of the screen using integer division. For example, a 1920-pixel
		// screen gives 1920 - 480 = 1440.
		lp.height = dm.heightPixels - dm.heightPixels / 4;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
	}

	private void initViews() {
		contentView = (TextView) findViewById(R.id.notice_content);
		closeButton = (ImageView) findViewById(R.id.dialog_notice_close);
		// The close icon is the only click source handled by onClick below.
		closeButton.setOnClickListener(this);
		contentView.setText(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_notice_close:
			dismiss();
			break;

		default:
			break;
		}
	}
}
