/*
 * Cancels the upload-complete dialog and, for the positive button, finishes the activity reached
 * through owner.owner.activity.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

class VideoPublishDialogListener implements DialogInterface.OnClickListener {
	final VideoCreateCallback owner;

	VideoPublishDialogListener(VideoCreateCallback a) {
		owner = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			owner.owner.activity.finish();
		}
	}
}
