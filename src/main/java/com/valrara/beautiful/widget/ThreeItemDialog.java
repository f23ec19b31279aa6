/*
 * A cancelable, full-width dialog at the bottom of the screen with three buttons whose labels the
 * caller may pass in. A shared ThreeItemClickListener maps each button to the index string "0",
 * "1" or "2", reports it to the ItemSelectedListener and dismisses the dialog. The labels are
 * applied in onCreate, after the layout is inflated.
 */
package com.valrara.beautiful.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valrara.beautiful.R;

public class ThreeItemDialog extends Dialog {
	ItemSelectedListener listener;
	
	private String text1;
	private String text2;
    private String text3;
    private Button btnFirst;
    private Button btnSecond;
    private Button btnThird;
	
	public ThreeItemDialog(Context context, String text1, String text2,
			String text3) {
		// Delegates to the theme constructor first, so the texts are assigned after setupDialog.
		// They are read only later, in onCreate.
		this(context, R.style.Theme_Dialog_From_Bottom);
		this.text1 = text1;
		this.text2 = text2;
		this.text3 = text3;
	}
	
	public ThreeItemDialog(Context context, int theme) {
		super(context, theme);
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
		setContentView(R.layout.dialog_3_item_bottom);
		initButtons();
		initWindow();
	}
	
	private void initButtons(){
		btnFirst = (Button) findViewById(R.id.btn1);
		btnFirst.setOnClickListener(clickListener);
		btnSecond = (Button) findViewById(R.id.btn2);
		btnSecond.setOnClickListener(clickListener);
		btnThird = (Button) findViewById(R.id.btn3);
		btnThird.setOnClickListener(clickListener);
		// A null or empty label keeps the text defined in the layout for that button.
		if (!TextUtils.isEmpty(text1)) {
			btnFirst.setText(text1);
		}
		if (!TextUtils.isEmpty(text2)) {
			btnSecond.setText(text2);
		}
		if (!TextUtils.isEmpty(text3)) {
			btnThird.setText(text3);
		}
	}
	
	private void initWindow(){
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width is the full screen width in pixels. Height comes from the theme.
		lp.width = dm.widthPixels;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
	}
	
	/**
	 * Created during field initialization, before onCreate attaches it to all three buttons.
	 */
	View.OnClickListener clickListener = new ThreeItemClickListener(this);

	/**
	 * Set by the theme constructor and used for the display metrics in initWindow.
	 */
	private Context context;
	
	public void setItemSelectedListener(ItemSelectedListener listener){
		this.listener = listener;
	}
	
	public interface ItemSelectedListener{
		/**
		 * position is "0", "1" or "2" for the first, second and third button.
		 */
		public void onItemSelected(View v, String position);
	}
}
