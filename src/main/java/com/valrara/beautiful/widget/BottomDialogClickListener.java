/*
 * Routes BottomDialog button taps. The picture button reports "1" and the camera button reports
 * "0", each only if a listener is set. Those two and the left button all dismiss the dialog. Other
 * ids are ignored.
 */
package com.valrara.beautiful.widget;

import android.view.View;

import com.valrara.beautiful.R;

class BottomDialogClickListener implements View.OnClickListener {
	
	final BottomDialog dialog;
	
	BottomDialogClickListener(BottomDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picture_btn:
			if (dialog.listener != null)
				dialog.listener.onItemSelected(v, "1");
			dialog.dismiss();
			break;
		case R.id.camera_btn:
			if (dialog.listener != null)
				dialog.listener.onItemSelected(v, "0");
			dialog.dismiss();
			break;
		case R.id.btn_left:
			dialog.dismiss();
			break;

		default:
			break;
		}
	}
}
