/*
 * Handles the answer-submit prompt. The positive button submits the answers through the activity;
 * any other button finishes it without submitting.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

/**
 * 提交答案提示窗口监听类
 *
 */
class FinalResultDialogListener implements DialogInterface.OnClickListener {
	final FinalResultActivity activity;

	FinalResultDialogListener(FinalResultActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if(DialogInterface.BUTTON_POSITIVE == which) {
			activity.submitAnswer();
		} else {
			activity.finish();
		}
	}
}
