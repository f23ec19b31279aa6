/*
 * Routes ThreeItemDialog button taps. btn1, btn2 and btn3 report "0", "1" and "2" to the dialog's
 * listener if one is set, and each then dismisses the dialog. Taps on other ids do nothing.
 */
package com.valrara.beautiful.widget;

import android.view.View;

import com.valrara.beautiful.R;

class ThreeItemClickListener implements View.OnClickListener {

	final ThreeItemDialog dialog;

	ThreeItemClickListener(ThreeItemDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			if (dialog.listener != null)
				dialog.listener.onItemSelected(v, "0");
			dialog.dismiss();
			break;
		case R.id.btn2:
			if (dialog.listener != null)
				dialog.listener.onItemSelected(v, "1");
			dialog.dismiss();
			break;
		case R.id.btn3:
			if (dialog.listener != null)
				dialog.listener.onItemSelected(v, "2");
			dialog.dismiss();
			break;

		default:
			break;
		}
	}
}
