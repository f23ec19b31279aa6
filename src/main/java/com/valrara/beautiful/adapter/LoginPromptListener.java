/*
 * Handles the buttons of the login prompt shown by ComplaintAdapter, opening the login screen
 * through the adapter's context.
 */
package com.valrara.beautiful.adapter;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.beautiful.activity.LoginActivity;

class LoginPromptListener implements DialogInterface.OnClickListener {
	final ComplaintAdapter adapter;

	LoginPromptListener(ComplaintAdapter container) {
		this.adapter = container;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// The negative button only closes the dialog; any other button starts LoginActivity in a
		// fresh task that clears the current one.
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			dialog.dismiss();
		} else {
			Intent intent = new Intent(adapter.context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			adapter.context.startActivity(intent);
		}
	}
}
